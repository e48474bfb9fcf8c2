/*
 * Stand-in for Facebook's app events logger, whose SDK comes only as Android Gradle packages:
 * nothing is sent; activations are written to the log under the tag "AppEvents".
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

	public static void activateApp(Context context) {
		Log.i("AppEvents", "activate " + context.getClass().getSimpleName());
	}

	public static void deactivateApp(Context context) {
		Log.i("AppEvents", "deactivate " + context.getClass().getSimpleName());
	}
}
