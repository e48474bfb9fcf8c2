package com.telmevel.visitkc.util;

import android.content.Context;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSAPI;
import com.telmevel.frameworks.util.json.JSONFeedLoadUtilities;

import org.json.JSONObject;

/**
 * Sign-in through Gigya and requests to the favourites server.
 */
public class GigyaUtilities {

	/**
	 * Static, so one sign-in is shared by every screen for the life of the process, until
	 * setProfile replaces it.
	 */
	protected static GSObject PROFILE = null;

	public static void doInit(Context context) {
		// Passes the application context rather than the caller's context.
		GSAPI.getInstance().initialize(context.getApplicationContext());
	}

	/**
	 * The result reaches the listener set with GSAPI.setSocializeEventListener.
	 */
	public static void doLogin() {
		GSAPI.getInstance().login();
	}

	public static void setProfile(GSObject profile) {
		PROFILE = profile;
	}

	/**
	 * @return The signed-in user's UID, or null before a sign-in
	 */
	public static String getUID() {
		return PROFILE == null ? null : PROFILE.getString("UID");
	}

	/**
	 * @return The JSON object that the favourites URL answers, an empty one when the request fails
	 */
	public static JSONObject talkToGigya(String url) {
		JSONObject result = null;
		try {
			result = new JSONFeedLoadUtilities().invokeJSONFeed(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Callers never receive null. An empty object stands for any failure, so callers must
		// check for the keys they need.
		return result == null ? new JSONObject() : result;
	}
}
