package com.telmevel.visitkc.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.telmevel.frameworks.util.json.JSONFeedLoadUtilities;
import com.telmevel.visitkc.activity.JSONCallbackInterface;

import org.json.JSONObject;

/**
 * Loads one feed in the background while its loading message shows, keeps the answer in
 * JSON_OBJECT (null when the load failed) and hands on to the callback's method for that feed:
 * 0 category groupings, 1 listings, 2 events, 3 coupons.
 */
public class AsyncTaskThreadUtilities extends AsyncTask<String, Void, JSONObject> {

	/**
	 * Holds only the most recent task's result, because each finishing task overwrites it.
	 */
	public static JSONObject JSON_OBJECT = null;

	protected Activity activity;
	protected JSONCallbackInterface callback;
	protected int feed;
	protected int loadingMessage;
	protected ProgressDialog dialog;

	public AsyncTaskThreadUtilities(Activity activity, JSONCallbackInterface callback, int feed, int loadingMessage) {
		this.activity = activity;
		this.callback = callback;
		this.feed = feed;
		this.loadingMessage = loadingMessage;
	}

	@Override
	protected void onPreExecute() {
		// An indeterminate dialog, shown on the UI thread before the load starts.
		dialog = ProgressDialog.show(activity, null, activity.getString(loadingMessage), true);
	}

	@Override
	protected JSONObject doInBackground(String... urls) {
		try {
			return new JSONFeedLoadUtilities().invokeJSONFeed(urls[0]);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// Checked first so that a dialog that is already gone is not dismissed again.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		// Set before the callback runs, so that the callback reads this result.
		JSON_OBJECT = result;
		try {
			switch (feed) {
			case 0:
				callback.processCategoryGroupingsResponse();
				break;
			case 1:
				callback.processListingsDataResponse();
				break;
			case 2:
				callback.processEventsDataResponse();
				break;
			// Any feed number outside 0 to 2 goes to the coupons callback.
			default:
				callback.processCouponsResponse();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
