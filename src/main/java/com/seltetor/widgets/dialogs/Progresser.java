package com.seltetor.widgets.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The one progress dialog shown while the app waits for the backend.
 */
public class Progresser {
	private static ProgressDialog dialog;

	public static void show(Activity activity, String message) {
		close();
		dialog = ProgressDialog.show(activity, null, message);
	}

	public static void close() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
