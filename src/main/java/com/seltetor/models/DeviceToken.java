/*
 * Holds the device-token id that DeviceTokenAPI reads from the backend's response.
 */
package com.seltetor.models;

public class DeviceToken {
	private final String deviceToken;

	public DeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public String getDeviceToken() {
		return deviceToken;
	}
}
