/*
 * Wraps one FolioCharge as a row of FolioChargesListAdapter, which reads it back through
 * getFolioCharge.
 */
package com.seltetor.adapters;

import com.seltetor.models.FolioCharge;

public class FolioChargesListAdapterItem {
	private final FolioCharge folioCharge;

	public FolioChargesListAdapterItem(FolioCharge folioCharge) {
		this.folioCharge = folioCharge;
	}

	public FolioCharge getFolioCharge() {
		return folioCharge;
	}
}
