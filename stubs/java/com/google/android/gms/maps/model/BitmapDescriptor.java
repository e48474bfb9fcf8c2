/*
 * Stand-in for a Google Maps marker icon, which no registry serves to a plain Maven build: the
 * drawable resource it names.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
