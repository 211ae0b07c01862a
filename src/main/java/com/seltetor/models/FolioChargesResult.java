/*
 * Carries the parsed charges, in response order, to the FolioChargesAPI callback.
 */
package com.seltetor.models;

import java.util.List;

public class FolioChargesResult {
	private final List<FolioCharge> folioCharges;

	public FolioChargesResult(List<FolioCharge> folioCharges) {
		this.folioCharges = folioCharges;
	}

	public List<FolioCharge> getFolioCharges() {
		return folioCharges;
	}
}
