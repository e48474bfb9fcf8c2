/*
 * Stand-in for Google Analytics, which no registry serves to a plain Maven build: nothing is sent
 * anywhere; hits and screen starts and stops are written to the log under the tag "Analytics".
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

	protected static GoogleAnalytics INSTANCE;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new GoogleAnalytics();
		}
		return INSTANCE;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	public void reportActivityStart(Activity activity) {
		Log.i(Tracker.TAG, "start " + activity.getClass().getSimpleName());
	}

	public void reportActivityStop(Activity activity) {
		Log.i(Tracker.TAG, "stop " + activity.getClass().getSimpleName());
	}
}
