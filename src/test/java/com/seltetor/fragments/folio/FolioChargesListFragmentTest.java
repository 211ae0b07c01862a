/*
 * Robolectric tests of the first screen against the Backend server: the charge list with
 * subtotals, the no-charges dialog, the failure path for an unknown reservation, and the PDF
 * export with its viewer intent. Expected values follow the reservations file that Backend reads.
 */
package com.seltetor.fragments.folio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.seltetor.AppRunner;
import com.seltetor.R;
import com.seltetor.fragments.MainActivity;
import com.seltetor.models.FolioCharge;
import com.seltetor.stubs.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FolioChargesListFragmentTest {
	private MainActivity activity;
	private ListView list;

	@Before
	public void startBackend() throws IOException {
		// start returns at once when the server is already up, so one server on a fixed port
		// serves every test in the JVM.
		Backend.start();
	}

	private void launch(String confirmationNumber, String lastName) {
		activity = AppRunner.launch(confirmationNumber, lastName);
		list = activity.findViewById(R.id.folioCharges_list);
	}

	@Test
	public void listsEachChargeWithSubtotalsInPounds() {
		launch("ABC123", "Smith");
		// Captured before the looper delivers the response, so the message is checked while the
		// dialog is still up.
		Dialog progress = ShadowDialog.getShownDialogs().get(0);
		assertEquals("Getting data…", shadowOf((AlertDialog) progress).getMessage());
		// Three charges are expected for this reservation, with subtotals of 155.50 charged and
		// 100.00 paid.
		AppRunner.waitFor(() -> list.getCount() == 3);
		assertFalse(progress.isShowing());
		assertEquals(3, list.getCount());
		assertEquals("£155.50", AppRunner.text(activity, R.id.folio_charges_subtotal_charged_content));
		assertEquals("£100.00", AppRunner.text(activity, R.id.folio_charges_subtotal_paid_content));
	}

	@Test
	public void noChargesDialogBackPopsTheScreen() {
		launch("NOC456", "Jones");
		// Two shown dialogs means the no-charges alert has followed the progress dialog.
		AppRunner.waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No charges for reservation", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The positive button must pop the only back-stack entry, which leaves the container
		// without a fragment.
		assertNull(activity.getFragmentManager().findFragmentById(R.id.container));
	}

	@Test
	public void unknownReservationClosesProgressAndTellsWhatFailed() {
		launch("ZZZ999", "Nobody");
		Dialog progress = ShadowDialog.getShownDialogs().get(0);
		// Backend answers an unknown reservation with 404 and a text body.
		// DefaultHttpCallback.onFailure closes the progress dialog and shows that body as a toast.
		AppRunner.waitFor(() -> !progress.isShowing());
		assertFalse(progress.isShowing());
		assertEquals("Reservation not found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadPdfWritesChargesAndTotalsAndOpensIt() throws IOException {
		launch("ABC123", "Smith");
		AppRunner.waitFor(() -> list.getCount() == 3);
		// Four copies of the folio run onto a third page.
		List<FolioCharge> charges = ((FolioChargesListFragment) activity.getFragmentManager().findFragmentById(R.id.container)).folioCharges;
		// copyOf snapshots the list first, since addAll of a list into itself would read it while
		// it grows. The 3 charges become 6, then 12.
		for (int i = 0; i < 2; i++) charges.addAll(List.copyOf(charges));
		View button = activity.findViewById(R.id.download_pdf_button);
		button.performClick();
		// Asserted with no looper wait, so the export and its toast must complete within the
		// click.
		assertEquals("PDF created successfully!", ShadowToast.getTextOfLatestToast());
		File[] pdfs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
				.listFiles((dir, name) -> name.matches("folio_charges_\\d+\\.pdf"));
		assertEquals(1, pdfs.length);
		// ISO-8859-1 maps each byte to one char, so PDF string literals match as text. The £ in
		// the expected strings matches only if the PDF stores it as the single byte 0xA3.
		String pdf = new String(Files.readAllBytes(pdfs[0].toPath()), StandardCharsets.ISO_8859_1);
		for (String text : new String[] {"(Folio Charges)", "(Restaurant)", "(Transaction Number: T1002)", "(Date: 2026-12-01)",
				"(Amount Paid: --)", "(Amount Charged: £120.00)", "(Unit: 101)", "(Folio Number: F-1)",
				"(Total Charged: £155.50)", "(Total Paid: £100.00)"})
			assertTrue(text, pdf.contains(text));

		// The viewer intent must carry a FileProvider content URI and grant read access, so that
		// an outside viewer can open the file.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals("com.guestexpressjonasclubapp.orchardlakecountryclub.files.fileprovider", view.getData().getAuthority());
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		// With checkActivities on, startActivity throws ActivityNotFoundException when nothing
		// resolves the intent. The export must turn that exception into this toast.
		shadowOf(activity.getApplication()).checkActivities(true);
		button.performClick();
		assertEquals("No application available to view PDF", ShadowToast.getTextOfLatestToast());
	}
}
