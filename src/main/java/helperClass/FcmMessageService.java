/*
 * Turns incoming push messages into status-bar notifications that open HomeActivity.
 * onMessageReceived acts only on messages that have a notification part and a usable body. It
 * reads msg_type, IncidentId and Count from the data payload and passes them to the four-argument
 * sendNotification. That method first broadcasts the count to in-app listeners through
 * updateMyActivity, then makes sure the channel exists via createChannel, and then posts the
 * notification. createChannel and CHANNEL_ID are package-visible, so GCMIntentService posts on the
 * same channel.
 */
package helperClass;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dravotro.v1.HomeActivity;
import com.dravotro.v1.R;
import com.google.firebase.messaging.RemoteMessage;

// The messaging library hands messages and new tokens to one service: this one, which takes the
// token in MyFirebaseInstanceIDService.onNewToken.
public class FcmMessageService extends MyFirebaseInstanceIDService {
    static final String CHANNEL_ID = "notifications";
    private NotificationManager mNotificationManager;

    /**
     * Sends an implicit broadcast with action "notifications"; any receiver registered for that
     * action reads the count from the "count" extra, and a null count arrives as a null extra.
     */
    static void updateMyActivity(Context context, String count) {

        Intent intent = new Intent("notifications");
        //put whatever data you want to send, if any
        intent.putExtra("count", count);
        //send broadcast
        context.sendBroadcast(intent);
    }

    /** Notifications go on this channel, which Android 8 and later need. */
    static void createChannel(NotificationManager manager) {
        // Below API 26 channels don't exist and the call is skipped; re-creating a channel with an
        // existing ID does not add a second one, so calling this before every notification is
        // harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Vessel Tracker",
                NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FCM", "From: " + remoteMessage.getFrom());

        // Data-only messages have no notification part, so they are only logged above and never
        // shown.
        if (remoteMessage.getNotification() != null) {
            Log.d("FCM", "Notification Message Body: " + remoteMessage.getNotification().getBody());

            for (int i = 0; i < 5; i++) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                }
            }
            String message = remoteMessage.getNotification().getBody();
            // Rejects a null or empty body and a body that is exactly "null null"; matches is a
            // whole-string regex test, so a body that only contains that text still passes.
            if (message != null && (!message.matches("null null")) && !message.isEmpty() && !message.matches("")) {
                // Missing data keys give null, which is passed on and stored as null extras on the
                // content intent.
                String _pageType = remoteMessage.getData().get("msg_type");
                String _incidentId = remoteMessage.getData().get("IncidentId");
                String _notificationCount = remoteMessage.getData().get("Count");
                sendNotification(message, _pageType, _incidentId, _notificationCount);
            }
        }
    }

    /**
     * Posts one notification per call; the extras on contentIntent tell HomeActivity which page,
     * item and count the tap refers to.
     */
    private void sendNotification(String msg, String pageType, String incidentId, String count) {
        updateMyActivity(this, count);
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel(mNotificationManager);
        Intent contentIntent = new Intent(this, HomeActivity.class);
        contentIntent.putExtra("notificationPage", pageType);
        contentIntent.putExtra("notificationId", incidentId);
        contentIntent.putExtra("notificationDate", System.currentTimeMillis());
        contentIntent.putExtra("notificationCount", count);
        // CLEAR_TASK only takes effect together with NEW_TASK, so tapping the notification
        // replaces the app's current task with a fresh HomeActivity.
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The current time truncated to int serves as both the PendingIntent request code and the
        // notification ID. Distinct request codes keep Android from handing back an earlier
        // PendingIntent with its earlier extras, and distinct IDs keep a new notification from
        // replacing the previous one. Two calls in the same millisecond would share both.
        int uniqueInt = (int)(System.currentTimeMillis());
        PendingIntent contentIntents = PendingIntent.getActivity(this, uniqueInt, contentIntent,
            PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder;
        mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle("Vessel Tracker")
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg))
                .setContentText(msg);

        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // The notification is dismissed when the user taps it.
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntents);
        mNotificationManager.notify(uniqueInt, mBuilder.build());
    }

    /**
     * Carries no extras, so the fixed request code 1 is enough: a matching earlier PendingIntent
     * would open HomeActivity in exactly the same way.
     */
    private void sendNotification(String msg) {
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel(mNotificationManager);
        Intent contentIntent = new Intent(this, HomeActivity.class);
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent contentIntents = PendingIntent.getActivity(this, 1, contentIntent,
            PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder;
        mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle("Vessel Tracker")
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg))
                .setContentText(msg);

        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntents);
        int uniqueInt = (int)(System.currentTimeMillis());
        mNotificationManager.notify(uniqueInt, mBuilder.build());
    }

}
