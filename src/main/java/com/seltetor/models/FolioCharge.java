/*
 * Immutable model filled from one element of the folio charges JSON array.
 */
package com.seltetor.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of a reservation's folio: a charge or a payment. The folio number may be absent.
 */
public class FolioCharge {
	private final String description;
	private final String transactionNumber;
	private final String date;
	private final double amountCharged;
	private final double amountPaid;
	private final String unit;
	private final String folioNumber;

	/**
	 * Every key except folioNumber is required. One missing key throws JSONException, which fails
	 * the whole FolioChargesAPI call.
	 */
	public FolioCharge(JSONObject json) throws JSONException {
		description = json.getString("description");
		transactionNumber = json.getString("transactionNumber");
		date = json.getString("date");
		// getDouble also accepts numeric strings, so "12.5" and 12.5 read alike.
		amountCharged = json.getDouble("amountCharged");
		amountPaid = json.getDouble("amountPaid");
		unit = json.getString("unit");
		// An absent folioNumber gives null here, not the empty string that plain optString would
		// return.
		folioNumber = json.optString("folioNumber", null);
	}

	public String getDescription() {
		return description;
	}

	public String getTransactionNumber() {
		return transactionNumber;
	}

	public String getDate() {
		return date;
	}

	public double getAmountCharged() {
		return amountCharged;
	}

	public double getAmountPaid() {
		return amountPaid;
	}

	public String getUnit() {
		return unit;
	}

	public String getFolioNumber() {
		return folioNumber;
	}
}
