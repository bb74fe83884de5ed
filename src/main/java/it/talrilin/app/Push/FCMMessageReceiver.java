/*
 * Turns incoming Firebase Cloud Messaging data messages into system notifications that open
 * Act_dummy when tapped. onMessageReceived takes the "body" and "title" entries from the data map
 * and passes them to showNotification. Below Android 8.0 showNotification builds a legacy-style
 * notification; from 8.0 on it posts the notification on the app's notification channel.
 */
package it.talrilin.app.Push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import it.talrilin.app.Activities.Act_dummy;
import it.talrilin.app.R;

import java.util.Map;
import java.util.Random;

public class FCMMessageReceiver extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData() != null) {
            // Only the data payload is read. A message without a "body" entry posts nothing, while
            // a missing "title" still posts, with a null title.
            Map<String, String> data = remoteMessage.getData();
            String text = data.get("body");
            String title = data.get("title");
            if(text != null){
                showNotification(text, title);
            }
        }
    }

    /**
     * The new token is not forwarded from here; TopicRegistrar.register fetches the current token
     * itself when it runs.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }

    public void showNotification(String message, String title){
        // One random value from 0 to Integer.MAX_VALUE - 1 is both the notification id and the
        // PendingIntent request code. Each message therefore gets its own notification and launch
        // intent rather than replacing the previous one, unless a random value repeats.
        int randomId = new Random().nextInt(Integer.MAX_VALUE);
        NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        Intent launchIntent = new Intent(getApplicationContext(), Act_dummy.class);
        // Both extras are set to true for the launched activity to read. REORDER_TO_FRONT brings
        // an existing instance of the activity forward instead of stacking a new one.
        launchIntent.putExtra("fromNotification", true);
        launchIntent.putExtra("onNotificationStart", true);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pLaunchIntent = PendingIntent.getActivity(getApplicationContext(), randomId, launchIntent, 0);
        Uri notifSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Below Android 8.0 there are no channels, so priority, sound and vibration are set on the
        // notification itself. From 8.0 on these come from the channel named by the
        // notif_channel_id string resource, and the builder sets only the content, style,
        // auto-cancel and tap action.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            /*------------LEGACY-------------*/
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
            builder.setContentTitle(title);
            builder.setSmallIcon(R.drawable.icon_notif);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(message);
            builder.setStyle(bigTextStyle);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setAutoCancel(true);
            builder.setContentText(message);
            builder.setSound(notifSound);
            builder.setVibrate(new long[1000]);
            builder.setContentIntent(pLaunchIntent);
            Notification notification = builder.build();
            // The DEFAULT_SOUND and DEFAULT_VIBRATE bits are OR-ed in, so any defaults flags
            // already set on the built notification are kept.
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notificationManager.notify(randomId, notification);
        } else {
            //NOTIFICATION CHANNELS
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getApplicationContext().getString(R.string.notif_channel_id));
            builder.setSmallIcon(R.drawable.icon_notif);
            builder.setContentTitle(title);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(message);
            builder.setStyle(bigTextStyle);
            builder.setAutoCancel(true);
            builder.setContentText(message);
            builder.setContentIntent(pLaunchIntent);
            notificationManager.notify(randomId, builder.build());
        }
    }
}
