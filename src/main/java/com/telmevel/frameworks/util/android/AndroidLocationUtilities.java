package com.telmevel.frameworks.util.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, kept from the last lookup (-1 on both axes when unknown), and
 * distances in miles.
 */
public class AndroidLocationUtilities {

	/**
	 * Shared by all callers; each updateLocation call overwrites both values.
	 */
	protected static double LATITUDE = -1;
	protected static double LONGITUDE = -1;

	/**
	 * Looks up the newest last known position of any enabled provider.
	 * @return The position, or null when none is known or location may not be read
	 */
	public static Location updateLocation(Context context) {
		Location best = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// true limits the list to enabled providers.
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				// The newest fix by time stamp wins, whichever provider gave it.
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			// Without location permission the loop stops here, and the position reads as unknown.
			e.printStackTrace();
		}
		// Both axes are set together, so they are either both known or both -1.
		LATITUDE = best == null ? -1 : best.getLatitude();
		LONGITUDE = best == null ? -1 : best.getLongitude();
		return best;
	}

	public static double getLatitude() {
		return LATITUDE;
	}

	public static double getLongitude() {
		return LONGITUDE;
	}

	/**
	 * @param refreshLocation  Look the device's position up again rather than use the last one
	 * @return                 Miles from the device to the point, -1 when the device's position is unknown
	 */
	public static double getDistanceFromUser(Context context, boolean refreshLocation, double latitude, double longitude) {
		if (refreshLocation) {
			updateLocation(context);
		}
		// The position counts as unknown only when both axes hold -1.
		if (LATITUDE == -1 && LONGITUDE == -1) {
			return -1;
		}
		return getDistanceInMiles(LATITUDE, LONGITUDE, latitude, longitude);
	}

	/**
	 * The distance between two points in miles, to one decimal place.
	 */
	public static double getDistanceInMiles(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
		float[] meters = new float[1];
		Location.distanceBetween(fromLatitude, fromLongitude, toLatitude, toLongitude, meters);
		// A mile is 1609.344 meters. Scaling by 10 before rounding keeps one decimal: 2414 m is
		// 1.49999 miles, which rounds to 1.5.
		return Math.round(meters[0] / 1609.344 * 10) / 10.0;
	}
}
