/*
 * Hands a message to a mail app as an email to one address; when no app can take it, the stack
 * trace is printed and nothing else happens.
 */
package com.telmevel.frameworks.util.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AndroidExceptionUtilities {

	/**
	 * Hands the message to a mail app, addressed to the given address.
	 */
	public static void mailException(Context context, String message, String address) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
		intent.putExtra(Intent.EXTRA_SUBJECT, "Exception report");
		// String.valueOf makes a null message the text "null".
		intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(message));
		// NEW_TASK lets a context that is not an activity start the mail app.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
