/*
 * Runs as a Firebase messaging service that receives push messages and token changes, turns data
 * payloads into system notifications that open MainActivity, and keeps the device's registration
 * in step with the backend. A new token goes to two backend APIs and is saved in shared
 * preferences under a legacy key and a newer key. On creation, the service checks whether only the
 * legacy key is filled and, if so, fetches the current token to report it. An incoming message may
 * first load an image on the main thread; processOnMessageReceived then parses its data map, runs
 * silent actions, and hands visible pushes to sendNotification.
 */
package com.seltetor.google.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.seltetor.R;
import com.seltetor.fragments.MainActivity;
import com.seltetor.models.DeviceToken;
import com.seltetor.models.PushNotifications.PushNotification;
import com.seltetor.sdk.DefaultHttpCallback;
import com.seltetor.sdk.DeviceTokenAPI;
import com.seltetor.sdk.ModelResult;
import com.seltetor.sdk.NotificationAPI;
import com.seltetor.utils.StringUtils;
import com.seltetor.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Map;
import java.util.UUID;

public class GcmManager extends FirebaseMessagingService {
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_REG_ID_FIREBASE = "registration_id_firebase";
    /**
     * Set to the service itself in the constructor; used for preferences and API calls.
     */
    private Context context;

    NotificationManager mNotificationManager;
    /**
     * Every notification is posted under this one id, so each new push replaces the one before it.
     */
    public  static final int NOTIFICATION_ID = 1;
    // Picasso keeps only a weak reference to a Target, so the latest one is held here.
    private static Target imageTarget;

    public GcmManager() {
        super();
        context = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs on each creation of the service, but acts only for devices holding a legacy id and
        // no id under the newer key.
        checkForOldToken();
    }

    @Override
    public void onNewToken(String token) {
        // Sends the old id with the token, then stores the token under both keys, which stops
        // checkForOldToken from acting on later instantiations.
        saveDeviceToken(token);
        storeRegistrationId(token);
        sendRegistrationToServer(token);

        // The token does not travel in this broadcast; it only signals receivers registered for
        // the "configureKeys" action.
        Intent intent = new Intent();
        intent.setAction("configureKeys");
        sendBroadcast(intent);
    }

    /**
     * Writing the same id under both keys makes checkForOldToken skip later runs and makes
     * getRegistrationId return this id.
     */
    private void storeRegistrationId (String registrationId){
        Utils.saveSharePersistent(context, PROPERTY_REG_ID, registrationId);
        Utils.saveSharePersistent(context, PROPERTY_REG_ID_FIREBASE, registrationId);
    }

    /**
     * Prefers the id under the newer key and falls back to the legacy key only when that lookup
     * returns null.
     */
    public String getRegistrationId() {
        String registrationId = getFirebaseRegistrationId();
        if(registrationId != null)
            return registrationId;
        else {
            registrationId = Utils.getSharePersistent(context,
                    PROPERTY_REG_ID);
            return registrationId;
        }
    }

    private String getFirebaseRegistrationId() {
        return Utils.getSharePersistent(context, PROPERTY_REG_ID_FIREBASE);
    }

    /**
     * currentRegistrationId is read before onNewToken stores the new token, so it holds the
     * previous id. With no stored device token, the create call runs and saves the returned value
     * under "DEVICE_TOKEN". Otherwise only an update is sent, and its response is ignored. A null
     * DeviceToken in the reply leaves the preference empty, so the next call tries to create
     * again.
     */
    private void saveDeviceToken(String token) {

        String deviceInfo = Utils.getSharePersistent(context, "DEVICE_TOKEN");
        String currentRegistrationId = Utils.getSharePersistent(context, PROPERTY_REG_ID);

        if(StringUtils.isEmpty(deviceInfo)) {
            new DeviceTokenAPI(context).deviceToken(new DefaultHttpCallback() {
                @Override
                public void onSuccess(ModelResult result) {
                    DeviceToken deviceToken = (DeviceToken) result.getObj();
                    if(deviceToken != null) {
                        Utils.saveSharePersistent(context, "DEVICE_TOKEN", deviceToken.getDeviceToken());
                    }
                }
            }, currentRegistrationId, token);
        }
        else {
            new DeviceTokenAPI(context).updateToken(new DefaultHttpCallback() {
                @Override
                public void onSuccess(ModelResult result) {

                }
            }, currentRegistrationId, token);
        }
    }

    private void sendRegistrationToServer(String token) {
        // Passes no callback; the value from Utils.getToken is sent alongside the messaging token.
        new NotificationAPI(context).registerDevice(null, Utils.getToken(context), token);

    }

    private void checkForOldToken() {
        try {
            String registrationIdOld = Utils.getSharePersistent(context, PROPERTY_REG_ID);
            String registrationIdNew = getFirebaseRegistrationId();

            // Returns when there is no legacy id to migrate or the newer key is already filled.
            if(StringUtils.isEmpty(registrationIdOld) || !StringUtils.isEmpty(registrationIdNew))
                return;

            // The token arrives asynchronously and is only passed to saveDeviceToken. Nothing is
            // stored under the newer key here, so the check repeats on later creations until
            // onNewToken stores an id.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                return;
                            }

                            // Get new Instance ID token
                            String token = task.getResult().getToken();
                            saveDeviceToken(token);
                        }
                    });
        }
        catch (Exception e) {}
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        Map<String, String> data = message.getData();

        try {
            // An image is fetched only for a non-empty "image" value starting with "http"; every
            // other message goes straight to processing without a bitmap.
            if(data.size() > 0 && data.containsKey("image") && data.get("image") != null
                    && data.get("image").length() > 0 && data.get("image").startsWith("http")) {
                Target target;

                target = new Target() {

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        processOnMessageReceived(message, bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        processOnMessageReceived(message, null);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };
                imageTarget = target;
                Handler handler = new Handler(Looper.getMainLooper());
                // Picasso's into() has to run on the main thread, so the load is posted to the
                // main looper; the target then processes the message from there, with or without
                // the bitmap.
                handler.post(() -> Picasso.get().load(data.get("image")).into(target));
            }
            else {
                processOnMessageReceived(message, null);
            }
        }
        catch (Exception e) {
            // Any exception while checking or scheduling the load still delivers the message,
            // without an image.
            processOnMessageReceived(message, null);
        }
    }

    /**
     * Reads the data map into notification fields. A missing key yields the empty-string default,
     * and a key present with a null value keeps the initial value. Boolean fields become true only
     * for the text "true" in any letter case.
     */
    private void processOnMessageReceived(RemoteMessage message, Bitmap image){

        Map<String, String> data = message.getData();
        Object tempObject;

        String title = "";
        String body = "";
        String link = "";
        boolean gatedLink = false;
        boolean delayedTransition = false;
        String silentPushType = "";

        if(data.size() > 0) {

            tempObject = data.containsKey("to") ? data.get("to") : "";
            if (tempObject != null)
                link = tempObject.toString();

            tempObject = data.containsKey("gatedLink") ? data.get("gatedLink") : "";
            if (tempObject != null)
                gatedLink = Boolean.parseBoolean(tempObject.toString());

            tempObject = data.containsKey("delayedTransition") ? data.get("delayedTransition") : "";
            if (tempObject != null)
                delayedTransition = Boolean.parseBoolean(tempObject.toString());

            tempObject = data.containsKey("messageTitle") ? data.get("messageTitle") : "";
            if(tempObject != null) {
                title = tempObject.toString();
            }

            tempObject = data.containsKey("messageBody") ? data.get("messageBody") : "";
            if(tempObject != null)
                body = tempObject.toString();


            tempObject = data.containsKey("silentPushType") ? data.get("silentPushType") : "";
            if(tempObject != null) {
                silentPushType = tempObject.toString();

                // Only "DigitalKey" triggers an action, and only while a MainActivity instance
                // exists; any other non-empty type except "None" is silent and does nothing.
                switch (silentPushType) {
                    case "DigitalKey":
                        if (MainActivity.mainActivityInstance != null) {
                            MainActivity.mainActivityInstance.ConfigureDigitalKeys();
                        }
                        break;
                }
            }
        }


        // A notification payload's body overrides the data body, while the title always comes from
        // the data map.
        body = message.getNotification() != null ? message.getNotification().getBody() : body;

        // Show a notification only when the push is not silent (no silentPushType, or "None")
        if(silentPushType.length() == 0 || silentPushType.equals("None")) {

            PushNotification pushNotification = new PushNotification(title, body, link, gatedLink, delayedTransition, image);
            sendNotification(pushNotification);

        }

    }

    private void sendNotification(PushNotification pushNotification) {

        // The notification opens MainActivity with link, gatedLink and delayedTransition extras,
        // plus url when the link contains a query.
        Intent intent = new Intent(this, MainActivity.class);

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        String link = pushNotification.getLink();
        boolean gatedLink = pushNotification.isGatedLink();
        boolean delayedTransition = pushNotification.isDelayedTransition();
        String notificationTitle = pushNotification.getTitle();
        final String messageString = pushNotification.getBody();
        Bitmap image = pushNotification.getImage();

        // Skips "?" and the next four characters, so "events?url=abc" gives link "events" and url
        // "abc"; fewer than four characters after "?" give an empty url.
        if(!StringUtils.isEmpty(link) && link.contains("?")) {
            int position = link.indexOf("?");
            String url = link.substring(Math.min(position + 5, link.length()));

            link = link.substring(0, position);

            intent.putExtra("url", url);
        }
        intent.putExtra("link", link);
        intent.putExtra("gatedLink", gatedLink);
        intent.putExtra("delayedTransition", delayedTransition);
        // A random request code keeps each pending intent distinct, so FLAG_UPDATE_CURRENT does
        // not overwrite the extras of an earlier notification's intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        String channelId = "gd_channel_01";
        // The title falls back to the app name when it is null or empty.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle((notificationTitle == null || notificationTitle.length() == 0) ? getString(R.string.app_name) : notificationTitle)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageString))
                .setContentText(messageString)
                .setAutoCancel(true);

        // With an image, the picture style replaces the big-text style, and the bitmap also serves
        // as the large icon.
        if (image != null) {
            builder.setLargeIcon(image);
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image));
        }

        CharSequence name = getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_HIGH;

        // Creating a channel that already exists leaves its importance, lights and vibration
        // unchanged, so these settings apply only when the channel is first created on a device.
        NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);

        mChannel.enableLights(true);
        mChannel.enableVibration(true);
        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

        mNotificationManager.createNotificationChannel(mChannel);
        builder.setContentIntent(pendingIntent);
        builder.setChannelId(channelId);

        Notification notification = builder.build();
        mNotificationManager.notify(NOTIFICATION_ID, notification);

    }
}
