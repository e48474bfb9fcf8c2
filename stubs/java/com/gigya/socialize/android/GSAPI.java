/*
 * Stand-in for Gigya's sign-in service, which no registry serves and which is not rebuilt here: a
 * login signs in one local user at once and reports it, with its UID, to the listener.
 */
package com.gigya.socialize.android;

import android.content.Context;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.event.GSSocializeEventListener;

public class GSAPI {

	public static final String LOCAL_UID = "local-user";

	protected static GSAPI INSTANCE;

	protected Context context;
	protected GSSocializeEventListener listener;

	public static synchronized GSAPI getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new GSAPI();
		}
		return INSTANCE;
	}

	public void initialize(Context context) {
		this.context = context;
	}

	public void setSocializeEventListener(GSSocializeEventListener listener) {
		this.listener = listener;
	}

	public void login() {
		GSObject user = new GSObject();
		user.put("UID", LOCAL_UID);
		if (listener != null) {
			listener.onLogin("local", user, context);
		}
	}
}
