/*
 * Creates or updates the backend's device-token record for a push registration id. Both calls send
 * the previous and new ids as a form and give back a DeviceToken built from the response.
 */
package com.seltetor.sdk;

import android.content.Context;
import android.net.Uri;

import com.seltetor.models.DeviceToken;
import com.seltetor.utils.Utils;

public class DeviceTokenAPI extends BaseAPI {
	public DeviceTokenAPI(Context context) {
		super(context);
	}

	public void deviceToken(DefaultHttpCallback callback, String currentRegistrationId, String registrationId) {
		send("POST", "devicetokens", params(currentRegistrationId, registrationId),
				json -> new DeviceToken(json.getString("deviceToken")), callback);
	}

	/** Updates the stored DEVICE_TOKEN's record with the new registration id. */
	public void updateToken(DefaultHttpCallback callback, String currentRegistrationId, String registrationId) {
		// DEVICE_TOKEN is read at call time, so an earlier create must have stored it. Uri.encode
		// escapes it as a single path segment.
		send("PUT", "devicetokens/" + Uri.encode(Utils.getSharePersistent(context, "DEVICE_TOKEN")),
				params(currentRegistrationId, registrationId),
				json -> new DeviceToken(json.getString("deviceToken")), callback);
	}

	private static Uri.Builder params(String currentRegistrationId, String registrationId) {
		return new Uri.Builder()
				.appendQueryParameter("currentRegistrationId", currentRegistrationId)
				.appendQueryParameter("registrationId", registrationId);
	}
}
