/*
 * Stand-in for a Google Maps marker, which no registry serves to a plain Maven build.
 */
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public class Marker {

	protected final GoogleMap map;
	protected final MarkerOptions options;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public View showInfoWindow() {
		return map.showInfoWindow(this);
	}
}
