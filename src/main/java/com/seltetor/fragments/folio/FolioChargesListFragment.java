/*
 * Loads the folio charges for the reservation saved on the device, lists them, and totals the
 * charged and paid amounts. It can also draw the same list into a multi-page PDF, save it, and
 * hand it to a viewer app. getData runs the lookup request, and its success callback stores the
 * list in folioCharges and calls updateFolioCharges, which fills the adapter and writes both
 * formatted subtotals. createPdf reads folioCharges and copies the totals from the subtotal text
 * views, so it depends on that update having run. Its button stays hidden while the list is null,
 * and openPdf runs only after the file has been written.
 */
package com.seltetor.fragments.folio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.seltetor.R;
import com.seltetor.adapters.FolioChargesListAdapter;
import com.seltetor.adapters.FolioChargesListAdapterItem;
import com.seltetor.config.SingleAppConfig;
import com.seltetor.fragments.BaseFragment;
import com.seltetor.fragments.MainActivity;
import com.seltetor.models.FolioCharge;
import com.seltetor.models.FolioChargesResult;
import com.seltetor.models.ReservationLookupData;
import com.seltetor.sdk.DefaultHttpCallback;
import com.seltetor.sdk.FolioChargesAPI;
import com.seltetor.sdk.ModelResult;
import com.seltetor.utils.Utils;
import com.seltetor.widgets.dialogs.Progresser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows the folio charges of the stored reservation with charged and paid subtotals, and can
 * export them as a PDF in Downloads.
 */
public class FolioChargesListFragment extends BaseFragment {
	public static final String Tag = "Folio Charges List";
	protected Activity mActivity;
	/**
	 * Null until a lookup succeeds, and stays null if the result carries no list;
	 * updateFolioCharges and createPdf both read it.
	 */
	List<FolioCharge> folioCharges;
	private FolioChargesListAdapter adapter;
	private ListView list;
	private RelativeLayout folioChargesSubtotals1;
	private RelativeLayout folioChargesSubtotals2;
	private TextView folioChargesSubtotalChargedLabel;
	private TextView folioChargesSubtotalChargedContent;
	private TextView folioChargesSubtotalPaidLabel;
	private TextView folioChargesSubtotalPaidContent;
	private TextView downloadPdfButton;
	/**
	 * Used for the on-screen subtotals and the per-charge PDF amounts, and indirectly for the PDF
	 * totals, which copy the subtotal text.
	 */
	private NumberFormat numberFormatter;
	
	@Override
	public String getScreenName() {
		return Tag;
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		// Starts from the device locale's currency format. Only a configured currency whose symbol
		// is the pound sign switches to the UK locale, so any other configured currency still
		// prints with the device locale's symbol.
		numberFormatter = NumberFormat.getCurrencyInstance();
		String currencySymbol = Utils.getCurrencySymbol(SingleAppConfig.getInstance().getCurrency());
		if (currencySymbol.equalsIgnoreCase("£")) numberFormatter = NumberFormat.getCurrencyInstance(Locale.UK);

		View view 									= layoutInflater.inflate(R.layout.folio_charges_list, viewGroup, false);
		list 										= view.findViewById(R.id.folioCharges_list);

		// mActivity is set in onAttach, which the fragment lifecycle runs before onCreateView, so
		// it is non-null here.
		adapter = new FolioChargesListAdapter(mActivity);
		list.setAdapter(adapter);

		folioChargesSubtotals1 = view.findViewById(R.id.folio_charges_subtotals_1);
		folioChargesSubtotals1.setBackgroundColor(SingleAppConfig.getInstance().colorForKey("common_button_background"));

		folioChargesSubtotals2 = view.findViewById(R.id.folio_charges_subtotals_2);
		folioChargesSubtotals2.setBackgroundColor(SingleAppConfig.getInstance().colorForKey("common_button_background"));

		folioChargesSubtotalChargedLabel = view.findViewById(R.id.folio_charges_subtotal_charged_label);
		folioChargesSubtotalChargedLabel.setTextColor(SingleAppConfig.getInstance().colorForKey("common_button_text"));
		folioChargesSubtotalChargedLabel.setText("Charges");

		folioChargesSubtotalChargedContent = view.findViewById(R.id.folio_charges_subtotal_charged_content);
		folioChargesSubtotalChargedContent.setTextColor(SingleAppConfig.getInstance().colorForKey("common_button_text"));

		folioChargesSubtotalPaidLabel = view.findViewById(R.id.folio_charges_subtotal_paid_label);
		folioChargesSubtotalPaidLabel.setTextColor(SingleAppConfig.getInstance().colorForKey("common_button_text"));
		folioChargesSubtotalPaidLabel.setText("Payments");

		folioChargesSubtotalPaidContent = view.findViewById(R.id.folio_charges_subtotal_paid_content);
		folioChargesSubtotalPaidContent.setTextColor(SingleAppConfig.getInstance().colorForKey("common_button_text"));

		//Download PDF Button
		downloadPdfButton = view.findViewById(R.id.download_pdf_button);
		downloadPdfButton.setBackgroundColor(SingleAppConfig.getInstance().colorForKey("common_button_background"));
		downloadPdfButton.setTextColor(SingleAppConfig.getInstance().colorForKey("common_button_text"));
		downloadPdfButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				createPdf();
			}
		});

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Kept for the adapter, the API call, the empty-result dialog and the toasts.
		mActivity = activity;
	}

	@Override
	protected void updateUi() {
	}

	@Override
	protected void getData() {
		// The progress dialog is closed first thing in onSuccess; onFailure leaves all handling to
		// DefaultHttpCallback.
		Progresser.show(getActivity(), getString(R.string.prompt_getting_data));
        // The confirmation number and last name of the reservation saved on the device identify
        // the folio on the server.
        ReservationLookupData reservationLookupData = Utils.GetExistingReservationLookup(getActivity());
		new FolioChargesAPI(mActivity).getFolioCharges(reservationLookupData.getConfirmationNumber(), reservationLookupData.getLastName(),
				new DefaultHttpCallback() {
					@Override
					public void onSuccess(ModelResult result) {
						Progresser.close();
						FolioChargesResult folioChargesResult = (FolioChargesResult) result.getObj();
						folioCharges = folioChargesResult.getFolioCharges();
						// The list is applied before the empty check, so the subtotals read zero
						// behind the dialog when there are no charges.
						updateFolioCharges();

						// Null or empty results get a dialog that back and outside taps cannot
						// dismiss; its only button leaves the screen by popping the back stack.
						if (folioCharges == null || folioCharges.size() == 0) {
							AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_Material_Dialog_Alert);
							builder.setCancelable(false);
							builder.setTitle("").setMessage("No charges for reservation").
									setPositiveButton("BACK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											MainActivity.mainActivityInstance.popBackStack();
										}
									}).setIcon(android.R.drawable.ic_dialog_alert).show();
						}
					}
					@Override
					public void onFailure(int code, String msg){
						super.onFailure(code, msg);
					}
				});
	}

	/**
	 * Rebuilds the adapter's items and sums both columns in one pass. For charges (charged 50.00,
	 * paid 0) and (charged 0, paid 30.00), the labels read 50.00 and 30.00 in the chosen currency
	 * format. A null list hides the download button and both subtotals show zero, while an empty
	 * list shows the button with zero totals.
	 */
	private void updateFolioCharges() {
		double chargeSubtotal = 0.0;
		double paymentsSubtotal = 0.0;
		
		if (folioCharges != null) {
			// A fresh list replaces the old items, so running this again does not duplicate rows.
			adapter.folioChargesListAdapterItems = new ArrayList<FolioChargesListAdapterItem>();

			for(FolioCharge folioCharge : folioCharges) {
				adapter.folioChargesListAdapterItems.add(new FolioChargesListAdapterItem(folioCharge));
				chargeSubtotal += folioCharge.getAmountCharged();
				paymentsSubtotal += folioCharge.getAmountPaid();
			}
			adapter.notifyDataSetChanged();
			                                                    
			folioChargesSubtotals1.setVisibility(View.VISIBLE);
			folioChargesSubtotals2.setVisibility(View.VISIBLE);
			downloadPdfButton.setVisibility(View.VISIBLE);
		}
		else {
			downloadPdfButton.setVisibility(View.GONE);
		}

		folioChargesSubtotalChargedContent.setText(numberFormatter.format(chargeSubtotal));
		folioChargesSubtotalPaidContent.setText(numberFormatter.format(paymentsSubtotal));
	}

	/**
	 * Draws on A4 pages; a charge starts a new page when it and the totals might not fit below
	 * height 842.
	 */
	private void createPdf() {
		PdfDocument document = new PdfDocument();

		// pagesize: A4, 595x842pt, portrait, no margins (for 72dpi)
		PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();

		PdfDocument.Page page = document.startPage(pageInfo);
		Canvas canvas = page.getCanvas();
		Paint paint = new Paint();

		// y is the top of the next block in points from the page top; canvas text is drawn at its
		// baseline.
		int y = 25;
		float xFirstCol = 10;
		float yTitle = 25;

		paint.setTextSize(12);
		canvas.drawText("Folio Charges", xFirstCol, yTitle, paint);
		// Advances by one text line height at size 12; the compound assignment truncates the float
		// to an int.
		y += paint.descent() - paint.ascent();


		for (FolioCharge charge: folioCharges) {
			// A block takes 135 points, or 150 with a folio number, and the totals sit 30 and 45
			// below its end. A break whenever y exceeds 642 therefore keeps everything at or above
			// 837, inside 842. Example: y = 650 starts a new page with y = 25.
			if (y + 200 > pageInfo.getPageHeight()) {
				document.finishPage(page);
				page = document.startPage(pageInfo);
				canvas = page.getCanvas();
				y = 25;
			}
			// Draw the fields of the charge
			int chargeY = y + 25;

			paint.setTextSize(14);
			paint.setFakeBoldText(true);
			// The description baseline sits 15 below y, above the detail lines that start at y +
			// 30.
			canvas.drawText(charge.getDescription(), xFirstCol, chargeY - 10, paint);

			chargeY += 5;

			paint.setTextSize(12);
			paint.setFakeBoldText(false);
			canvas.drawText("Transaction Number: " + charge.getTransactionNumber(), xFirstCol, chargeY, paint);
			chargeY += 15;
			canvas.drawText("Date: " + charge.getDate(), xFirstCol, chargeY, paint);
			chargeY += 15;
			// Zero or negative amounts print as "--" instead of a formatted value.
			canvas.drawText("Amount Paid: " + (charge.getAmountPaid() > 0.0 ? numberFormatter.format(charge.getAmountPaid()) : "--"), xFirstCol, chargeY, paint);
			chargeY += 15;
			canvas.drawText("Amount Charged: " + (charge.getAmountCharged() > 0.0 ? numberFormatter.format(charge.getAmountCharged()) : "--"), xFirstCol, chargeY, paint);
			chargeY += 15;
			canvas.drawText("Unit: " + charge.getUnit(), xFirstCol, chargeY, paint);
			chargeY += 15;

			if (charge.getFolioNumber() != null) {
				canvas.drawText("Folio Number: " + charge.getFolioNumber(), xFirstCol, chargeY, paint);
				chargeY += 15;
			}

			canvas.drawLine(xFirstCol, chargeY + 15, 585, chargeY + 15, paint);
			// Leaves 15 points below the divider before the next block begins.
			y = chargeY + 30;  // Move to next charge
		}

		// Draw subtotals
		canvas.drawText("Total Charged: " + folioChargesSubtotalChargedContent.getText().toString(), xFirstCol, y + 30, paint);
		canvas.drawText("Total Paid: " + folioChargesSubtotalPaidContent.getText().toString(), xFirstCol, y + 45, paint);

		document.finishPage(page);

		// Save PDF to Downloads directory
		File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// The millisecond timestamp gives each export its own file name, so earlier exports are
		// kept.
		String fileName = "folio_charges_" + System.currentTimeMillis() + ".pdf";
		File file = new File(directory, fileName);

		// try-with-resources closes the stream before the document is closed below. A write error
		// shows a toast with its message and skips opening the viewer.
		try (FileOutputStream out = new FileOutputStream(file)) {
			document.writeTo(out);
			Toast.makeText(mActivity, "PDF created successfully!", Toast.LENGTH_SHORT).show();
			openPdf(file);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(mActivity, "Error creating PDF: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		document.close();
	}

	/**
	 * Wraps the file in a content URI from the app's FileProvider, whose authority has to match
	 * the provider the app declares, and grants the viewer read access to that URI. NEW_TASK
	 * starts the viewer in its own task. When no app handles PDFs, startActivity throws and a
	 * toast is shown instead.
	 */
	private void openPdf(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);

		Uri fileUri = FileProvider.getUriForFile(
				mActivity,
				"com.guestexpressjonasclubapp.orchardlakecountryclub.files.fileprovider",
				file);
		intent.setDataAndType(fileUri, "application/pdf");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(mActivity, "No application available to view PDF", Toast.LENGTH_SHORT).show();
		}
	}

}
