/*
 * Launches the app with the reservation named by the confirmationNumber and lastName system
 * properties. It waits for the progress dialog to close, then prints each charge row, the two
 * subtotals and any alert or toast left behind.
 */
package com.seltetor;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.seltetor.fragments.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: starts the app against the running backend stand-in and prints what it shows (README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		MainActivity activity = AppRunner.launch(System.getProperty("confirmationNumber"), System.getProperty("lastName"));
		// The first dialog shown is taken to be the progress dialog; its closing marks both
		// success and failure.
		Dialog progress = ShadowDialog.getShownDialogs().get(0);
		AppRunner.waitFor(() -> !progress.isShowing());
		ListView list = activity.findViewById(R.id.folioCharges_list);
		for (int i = 0; i < list.getCount(); i++) {
			// A null convertView makes getView inflate a fresh row. Each of its children is read
			// as a TextView.
			ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
			StringBuilder line = new StringBuilder("Charge:");
			for (int j = 0; j < row.getChildCount(); j++)
				line.append("  ").append(((TextView) row.getChildAt(j)).getText());
			System.out.println(line);
		}
		System.out.println("Charges: " + AppRunner.text(activity, R.id.folio_charges_subtotal_charged_content)
				+ "  Payments: " + AppRunner.text(activity, R.id.folio_charges_subtotal_paid_content));
		// Skips the alert when it is the progress dialog itself, so only a later message, such as
		// a no-charges notice, prints.
		if (ShadowAlertDialog.getLatestAlertDialog() != progress)
			System.out.println("Dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
	}
}
