/*
 * Stand-in for a Google Analytics tracker, which no registry serves to a plain Maven build: a
 * sent hit is written to the log.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	public static final String TAG = "Analytics";

	protected final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> hit) {
		Log.i(TAG, "hit " + trackingId + " " + hit);
	}
}
