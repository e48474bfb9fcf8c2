/*
 * Stand-in for the Google Maps icon factory, which no registry serves to a plain Maven build.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
