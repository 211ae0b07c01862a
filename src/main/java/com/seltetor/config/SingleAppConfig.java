/*
 * One shared instance holds a JSON object that stays empty until load replaces it, so getters
 * called earlier see no keys.
 */
package com.seltetor.config;

import android.content.Context;
import android.graphics.Color;

import com.seltetor.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Scanner;

/**
 * The app's settings (currency code and named colours), read from res/raw/app_settings.json when
 * MainActivity starts.
 */
public class SingleAppConfig {
	private static final SingleAppConfig instance = new SingleAppConfig();
	private JSONObject settings = new JSONObject();

	public static SingleAppConfig getInstance() {
		return instance;
	}

	public void load(Context context) {
		try (Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.app_settings), "UTF-8")) {
			// The \A delimiter makes next() return the whole resource as one string. Malformed
			// JSON is rethrown as IllegalStateException.
			settings = new JSONObject(scanner.useDelimiter("\\A").next());
		} catch (JSONException e) {
			throw new IllegalStateException("Bad app settings", e);
		}
	}

	public String getCurrency() {
		return settings.optString("currency");
	}

	public int colorForKey(String key) {
		// Without a colors object this throws NullPointerException. A missing key yields an empty
		// string, which parseColor rejects.
		return Color.parseColor(settings.optJSONObject("colors").optString(key));
	}
}
