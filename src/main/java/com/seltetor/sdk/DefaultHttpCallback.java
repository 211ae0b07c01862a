package com.seltetor.sdk;

import android.util.Log;
import android.widget.Toast;

import com.seltetor.fragments.MainActivity;
import com.seltetor.widgets.dialogs.Progresser;

/**
 * Answer to a backend call. A failure closes the progress dialog, logs and shows what failed.
 */
public abstract class DefaultHttpCallback {
	public abstract void onSuccess(ModelResult result);

	public void onFailure(int code, String msg) {
		Progresser.close();
		Log.e("DefaultHttpCallback", "Request failed (" + code + "): " + msg);
		if (MainActivity.mainActivityInstance != null)
			Toast.makeText(MainActivity.mainActivityInstance, msg, Toast.LENGTH_LONG).show();
	}
}
