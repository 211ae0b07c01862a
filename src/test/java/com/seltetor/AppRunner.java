/*
 * Robolectric helpers. launch stores the lookup keys before setup runs onCreate, then returns the
 * created MainActivity. waitFor advances the main looper so that results posted from BaseAPI's
 * worker threads get delivered.
 */
package com.seltetor;

import android.content.Context;
import android.os.Environment;
import android.widget.TextView;

import com.seltetor.fragments.MainActivity;
import com.seltetor.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts MainActivity with a stored reservation lookup, and runs its looper while the app waits.
 */
public class AppRunner {
	public static MainActivity launch(String confirmationNumber, String lastName) {
		Context app = RuntimeEnvironment.getApplication();
		Utils.saveSharePersistent(app, Utils.CONFIRMATION_NUMBER, confirmationNumber);
		Utils.saveSharePersistent(app, Utils.LAST_NAME, lastName);
		// Roots public directories such as Downloads at the external storage directory, where
		// tests then look for written files.
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	public static void waitFor(BooleanSupplier done) {
		// Runs at most 200 rounds of 50 ms looper time plus a 10 ms sleep, about two seconds of
		// real time. On timeout it returns quietly and leaves the caller's assertions to fail.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (done.getAsBoolean()) return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
