/*
 * Keeps a static handle to the live activity, which DefaultHttpCallback uses for failure toasts.
 * onDestroy clears the handle only if no newer instance has replaced it. onCreate loads the
 * settings before inflating the layout and adding the first screen. A broadcast receiver lets
 * other code ask for ConfigureDigitalKeys, which hands MobileKeys the stored Firebase registration
 * id.
 */
package com.seltetor.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.seltetor.R;
import com.seltetor.config.SingleAppConfig;
import com.seltetor.fragments.folio.FolioChargesListFragment;
import com.seltetor.google.gcm.GcmManager;
import com.seltetor.utils.Utils;

import mobilekeys.MobileKeys;

/**
 * The launcher: loads the settings, answers the configureKeys broadcast and shows the folio
 * charges screen on its back stack.
 */
public class MainActivity extends Activity {
	public static MainActivity mainActivityInstance;

	private final BroadcastReceiver configureKeysReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent itself is ignored; each broadcast re-reads the id from preferences.
			ConfigureDigitalKeys();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivityInstance = this;
		SingleAppConfig.getInstance().load(this);
		setContentView(R.layout.main_activity);
		ContextCompat.registerReceiver(this, configureKeysReceiver, new IntentFilter("configureKeys"), ContextCompat.RECEIVER_NOT_EXPORTED);

		BaseFragment fragment = new FolioChargesListFragment();
		// Putting the first screen on the back stack lets popBackStack remove it, which leaves the
		// container empty.
		getFragmentManager().beginTransaction().add(R.id.container, fragment)
				.addToBackStack(fragment.getScreenName()).commit();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(configureKeysReceiver);
		if (mainActivityInstance == this) mainActivityInstance = null;
		super.onDestroy();
	}

	public void popBackStack() {
		getFragmentManager().popBackStack();
	}

	/** Hands the current registration id to the digital-key service. */
	public void ConfigureDigitalKeys() {
		// Passes null when no Firebase id is stored.
		MobileKeys.setup(Utils.getSharePersistent(this, GcmManager.PROPERTY_REG_ID_FIREBASE));
	}
}
