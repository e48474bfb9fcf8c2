package com.telmevel.visitkc.util;

import android.content.Context;

import com.telmevel.frameworks.util.android.AndroidLocationUtilities;

public class LocationDisplayUtilities {

	public static final double CITY_CENTER_LATITUDE = 39.0997;
	public static final double CITY_CENTER_LONGITUDE = -94.5786;
	// Positions within this many miles of the city centre count as in Kansas City
	public static final double CITY_RADIUS_MILES = 30;

	/**
	 * Looks up the device's position; true when it is known and within the city's radius.
	 */
	public static boolean getUserInKC(Context context) {
		// Refreshes the shared position, so the getters below read the result of this lookup.
		if (AndroidLocationUtilities.updateLocation(context) == null) {
			return false;
		}
		// The check is inclusive and uses the rounded distance: 30.04 miles rounds to 30.0 and
		// counts as in the city.
		return getDistanceFromCityCenter(AndroidLocationUtilities.getLatitude(), AndroidLocationUtilities.getLongitude()) <= CITY_RADIUS_MILES;
	}

	public static double getDistanceFromCityCenter(double latitude, double longitude) {
		return AndroidLocationUtilities.getDistanceInMiles(CITY_CENTER_LATITUDE, CITY_CENTER_LONGITUDE, latitude, longitude);
	}
}
