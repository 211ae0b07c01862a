/*
 * Static helpers over one private SharedPreferences file: stored strings, the reservation lookup
 * and auth token read from it, and currency symbols.
 */
package com.seltetor.utils;

import android.content.Context;

import com.seltetor.models.ReservationLookupData;

import java.util.Currency;

public class Utils {
	private static final String PREFERENCES = "seltetor";
	/** Preference keys of the stored reservation lookup and of the signed-in user's auth token. */
	public static final String CONFIRMATION_NUMBER = "CONFIRMATION_NUMBER";
	public static final String LAST_NAME = "LAST_NAME";
	public static final String AUTH_TOKEN = "AUTH_TOKEN";

	public static String getCurrencySymbol(String currencyCode) {
		// Throws IllegalArgumentException for a code outside ISO 4217. The symbol returned depends
		// on the default locale.
		return Currency.getInstance(currencyCode).getSymbol();
	}

	public static ReservationLookupData GetExistingReservationLookup(Context context) {
		return new ReservationLookupData(getSharePersistent(context, CONFIRMATION_NUMBER), getSharePersistent(context, LAST_NAME));
	}

	public static String getToken(Context context) {
		return getSharePersistent(context, AUTH_TOKEN);
	}

	public static void saveSharePersistent(Context context, String key, String value) {
		// apply writes to disk later, but reads through getSharePersistent see the new value at
		// once.
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	/** The stored string, or null when there is none. */
	public static String getSharePersistent(Context context, String key) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, null);
	}
}
