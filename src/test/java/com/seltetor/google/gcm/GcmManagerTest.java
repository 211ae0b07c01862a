/*
 * Tests the push service GcmManager under Robolectric by calling onNewToken and onMessageReceived
 * directly on a service built by setupService. Token tests read what the Backend server recorded
 * and what MobileKeys was given. Message tests read the notification posted under NOTIFICATION_ID.
 * Backend's maps are static and outlive each test, so counts are compared with values read within
 * the test.
 */
package com.seltetor.google.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.seltetor.AppRunner;
import com.seltetor.fragments.MainActivity;
import com.seltetor.stubs.Backend;
import com.seltetor.utils.Utils;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.IOException;
import java.util.Map;

import mobilekeys.MobileKeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GcmManagerTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private GcmManager gcm;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws IOException {
		Backend.start();
		gcm = Robolectric.setupService(GcmManager.class);
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static RemoteMessage message(Map<String, String> data) {
		return new RemoteMessage.Builder("sender@fcm").setData(data).build();
	}

	private static String text(Notification notification, String key) {
		return notification.extras.getCharSequence(key).toString();
	}

	@Test
	public void newTokenCreatesThenUpdatesDeviceTokenAndRegistersDevice() {
		// Launching the activity registers its configureKeys receiver before the token arrives.
		AppRunner.launch("ABC123", "Smith");
		Utils.saveSharePersistent(app, Utils.AUTH_TOKEN, "auth-1");
		gcm.onNewToken("token-1");
		// Waits on both Backend endpoints, since the token record and the device registration are
		// separate requests answered on worker threads.
		AppRunner.waitFor(() -> Utils.getSharePersistent(app, "DEVICE_TOKEN") != null
				&& Backend.notificationDevices.contains("auth-1 token-1"));
		String deviceToken = Utils.getSharePersistent(app, "DEVICE_TOKEN");
		// Backend maps the id it generated to the registration id, so the stored DEVICE_TOKEN must
		// be that generated id.
		assertEquals("token-1", Backend.deviceTokens.get(deviceToken));
		assertTrue(Backend.notificationDevices.contains("auth-1 token-1"));
		assertEquals("token-1", MobileKeys.registrationId);

		int created = Backend.deviceTokens.size();
		// Backend's PUT replaces a record only when currentRegistrationId equals the stored value.
		// So token-2 lands only if the app sends token-1 as current and reuses the saved
		// DEVICE_TOKEN. The unchanged map size shows that no second record was created.
		gcm.onNewToken("token-2");
		AppRunner.waitFor(() -> "token-2".equals(Backend.deviceTokens.get(deviceToken)));
		assertEquals("token-2", Backend.deviceTokens.get(deviceToken));
		assertEquals(created, Backend.deviceTokens.size());
		assertEquals("token-2", MobileKeys.registrationId);
	}

	@Test
	public void registrationIdPrefersTheFirebaseKey() {
		// The older key is returned while it is the only one stored. Once the Firebase key is also
		// stored, its value is returned instead.
		Utils.saveSharePersistent(app, GcmManager.PROPERTY_REG_ID, "old");
		assertEquals("old", gcm.getRegistrationId());
		Utils.saveSharePersistent(app, GcmManager.PROPERTY_REG_ID_FIREBASE, "new");
		assertEquals("new", gcm.getRegistrationId());
	}

	@Test
	public void dataPushOpensMainActivityWithTheLink() {
		// The to value is expected to split at ? into link and extras: events?url=abc gives link
		// events and extra url abc. The flags are expected to parse as booleans regardless of
		// case, as TRUE shows.
		gcm.onMessageReceived(message(Map.of("messageTitle", "Hello", "messageBody", "Body", "to", "events?url=abc",
				"gatedLink", "true", "delayedTransition", "TRUE")));
		Notification notification = notifications.getNotification(GcmManager.NOTIFICATION_ID);
		assertEquals("Hello", text(notification, Notification.EXTRA_TITLE));
		assertEquals("Body", text(notification, Notification.EXTRA_TEXT));
		assertEquals("gd_channel_01", notification.getChannelId());
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("events", intent.getStringExtra("link"));
		assertEquals("abc", intent.getStringExtra("url"));
		assertTrue(intent.getBooleanExtra("gatedLink", false));
		assertTrue(intent.getBooleanExtra("delayedTransition", false));

		// A parameter without a value, as in events?id, must still leave the link as events.
		gcm.onMessageReceived(message(Map.of("messageBody", "Short", "to", "events?id")));
		intent = shadowOf(notifications.getNotification(GcmManager.NOTIFICATION_ID).contentIntent).getSavedIntent();
		assertEquals("events", intent.getStringExtra("link"));
	}

	@Test
	public void titleFallsBackToAppNameAndNotificationBodyWins() {
		// The bundle holds a data messageBody alongside notification keys. With no title given, a
		// fixed title is expected, and the notification body is expected over the data body.
		Bundle bundle = new Bundle();
		bundle.putString("messageBody", "data body");
		bundle.putString("gcm.n.e", "1");
		bundle.putString("gcm.n.body", "notification body");
		gcm.onMessageReceived(new RemoteMessage(bundle));
		Notification notification = notifications.getNotification(GcmManager.NOTIFICATION_ID);
		assertEquals("Seltetor", text(notification, Notification.EXTRA_TITLE));
		assertEquals("notification body", text(notification, Notification.EXTRA_TEXT));
	}

	@Test
	public void imagePushCarriesThePictureAndAFailedImageStillPosts() {
		// Picasso gets its context from this provider, so the provider must exist before an image
		// push.
		Robolectric.setupContentProvider(PicassoProvider.class);
		// Backend serves image.png from the launcher icon, so the picture arrives only after a
		// download, hence the wait below.
		gcm.onMessageReceived(message(Map.of("messageBody", "With image", "image", "http://127.0.0.1:8765/image.png")));
		ShadowLooper.idleMainLooper();
		System.gc();
		AppRunner.waitFor(() -> notifications.size() > 0);
		assertNotNull(notifications.getNotification(GcmManager.NOTIFICATION_ID).extras.get(Notification.EXTRA_PICTURE));

		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// Backend answers missing.png with 404. The notification must still post, with its text
		// and no picture.
		gcm.onMessageReceived(message(Map.of("messageBody", "Broken image", "image", "http://127.0.0.1:8765/missing.png")));
		AppRunner.waitFor(() -> notifications.size() > 0);
		Notification notification = notifications.getNotification(GcmManager.NOTIFICATION_ID);
		assertEquals("Broken image", text(notification, Notification.EXTRA_TEXT));
		assertNull(notification.extras.get(Notification.EXTRA_PICTURE));
	}

	@Test
	public void silentDigitalKeyPushConfiguresKeysAndPostsNothing() {
		AppRunner.launch("ABC123", "Smith");
		// The DigitalKey silent push must hand the stored Firebase id to MobileKeys and post
		// nothing. A push of type None is shown like a normal push.
		Utils.saveSharePersistent(app, GcmManager.PROPERTY_REG_ID_FIREBASE, "key-7");
		gcm.onMessageReceived(message(Map.of("silentPushType", "DigitalKey", "messageBody", "Hidden")));
		assertEquals("key-7", MobileKeys.registrationId);
		assertEquals(0, notifications.size());

		gcm.onMessageReceived(message(Map.of("silentPushType", "None", "messageBody", "Shown")));
		assertEquals("Shown", text(notifications.getNotification(GcmManager.NOTIFICATION_ID), Notification.EXTRA_TEXT));
	}
}
