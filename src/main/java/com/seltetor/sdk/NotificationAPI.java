package com.seltetor.sdk;

import android.content.Context;
import android.net.Uri;

public class NotificationAPI extends BaseAPI {
	public NotificationAPI(Context context) {
		super(context);
	}

	/** Registers this device's registration id for pushes to the user of the auth token. */
	public void registerDevice(DefaultHttpCallback callback, String authToken, String registrationId) {
		Uri.Builder params = new Uri.Builder()
				.appendQueryParameter("authToken", authToken)
				.appendQueryParameter("registrationId", registrationId);
		send("POST", "notifications/devices", params, json -> json, callback);
	}
}
