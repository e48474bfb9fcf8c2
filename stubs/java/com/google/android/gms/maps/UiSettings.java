/*
 * Stand-in for the Google Maps settings, which no registry serves to a plain Maven build.
 */
package com.google.android.gms.maps;

public class UiSettings {

	protected boolean zoomControlsEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
