/*
 * Fetches a reservation's charges with a GET keyed on confirmation number and last name. It turns
 * the response's folioCharges array into FolioCharge models.
 */
package com.seltetor.sdk;

import android.content.Context;
import android.net.Uri;

import com.seltetor.models.FolioCharge;
import com.seltetor.models.FolioChargesResult;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class FolioChargesAPI extends BaseAPI {
	public FolioChargesAPI(Context context) {
		super(context);
	}

	/** Gives a FolioChargesResult; a reservation the backend does not hold fails with 404. */
	public void getFolioCharges(String confirmationNumber, String lastName, DefaultHttpCallback callback) {
		Uri.Builder params = new Uri.Builder()
				.appendQueryParameter("confirmationNumber", confirmationNumber)
				.appendQueryParameter("lastName", lastName);
		send("GET", "folio/charges", params, json -> {
			JSONArray array = json.getJSONArray("folioCharges");
			List<FolioCharge> folioCharges = new ArrayList<>();
			// One malformed element throws out of the Parser and fails the whole call. An empty
			// array yields an empty list.
			for (int i = 0; i < array.length(); i++)
				folioCharges.add(new FolioCharge(array.getJSONObject(i)));
			return new FolioChargesResult(folioCharges);
		}, callback);
	}
}
