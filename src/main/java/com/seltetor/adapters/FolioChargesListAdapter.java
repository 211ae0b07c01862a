/*
 * Feeds FolioCharge rows to a list view. Callers fill the public item list. getView inflates a row
 * only when no recycled one is passed in, then sets its description, date and amounts from the
 * item's charge.
 */
package com.seltetor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltetor.R;
import com.seltetor.models.FolioCharge;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One row a folio charge: its description, date and amounts.
 */
public class FolioChargesListAdapter extends BaseAdapter {
	/**
	 * Public and mutable. Nothing here calls notifyDataSetChanged, so code that changes this list
	 * must notify the adapter itself.
	 */
	public List<FolioChargesListAdapterItem> folioChargesListAdapterItems = new ArrayList<FolioChargesListAdapterItem>();
	private final Context context;

	public FolioChargesListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return folioChargesListAdapterItems.size();
	}

	@Override
	public FolioChargesListAdapterItem getItem(int position) {
		return folioChargesListAdapterItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids shift when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.folio_charges_list_item, parent, false);
		// Locale.US keeps a dot as the decimal separator whatever the device locale: 120 charged
		// and 0 paid read "Charged 120.00  Paid 0.00".
		FolioCharge folioCharge = getItem(position).getFolioCharge();
		((TextView) view.findViewById(R.id.folio_charge_description)).setText(folioCharge.getDescription());
		((TextView) view.findViewById(R.id.folio_charge_date)).setText(folioCharge.getDate());
		((TextView) view.findViewById(R.id.folio_charge_amounts)).setText(String.format(Locale.US,
				"Charged %.2f  Paid %.2f", folioCharge.getAmountCharged(), folioCharge.getAmountPaid()));
		return view;
	}
}
