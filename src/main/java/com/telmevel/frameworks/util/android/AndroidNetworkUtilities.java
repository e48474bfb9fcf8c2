/*
 * Checks for an active, connected network and tests whether a string is a well-formed network URL.
 */
package com.telmevel.frameworks.util.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

public class AndroidNetworkUtilities {

	public static boolean haveNetworkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as no connection instead of throwing.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True for a well-formed http or https address.
	 */
	public static boolean isValidURL(String url) {
		return URLUtil.isNetworkUrl(url) && URLUtil.isValidUrl(url);
	}
}
