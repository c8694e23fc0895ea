/*
 * Handles legacy Google Cloud Messaging intents on an IntentService worker thread and turns
 * regular messages into the same kind of notification FcmMessageService posts. onHandleIntent asks
 * GoogleCloudMessaging for the message type and builds the text from the message and time extras.
 * It passes msg_type, IncidentId and Count to sendNotification, which broadcasts the count and
 * posts on FcmMessageService's channel. GCMBroadcastReceiver.completeWakefulIntent runs at the
 * end, so the receiver that started the service learns the work is done.
 */
package helperClass;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.dravotro.v1.HomeActivity;
import com.dravotro.v1.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMIntentService extends IntentService {
    public static final String TAG = "GCM Demo";
    private NotificationManager mNotificationManager;

    /**
     * IntentService uses this name for its worker thread.
     */
    public GCMIntentService() {
        super("GCMIntentService");
    }

    /**
     * Same broadcast as FcmMessageService.updateMyActivity: listeners for action "notifications"
     * receive the count.
     */
    static void updateMyActivity(Context context, String count) {

        Intent intent = new Intent("notifications");
        //put whatever data you want to send, if any
        intent.putExtra("count", count);
        //send broadcast
        context.sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        String messageType = gcm.getMessageType(intent);

        // Send-error and deleted message types take no action; only MESSAGE_TYPE_MESSAGE leads to
        // a notification.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {


            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {


            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                for (int i = 0; i < 5; i++) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                }

                // Missing extras concatenate as the text "null". An intent with neither message
                // nor time yields "null null", which the next check rejects. With only one
                // missing, for example message "Arrived" and no time, the text is "Arrived null"
                // and still goes through.
                String message = extras.getString("message") + " " + extras.getString("time");
                if (message != null && (!message.matches("null null")) && !message.isEmpty() && !message.matches("")) {
                    String _pageType = extras.getString("msg_type");
                    String _incidentId = extras.getString("IncidentId");
                    String _notificationCount = extras.getString("Count");
                    sendNotification(message, _pageType, _incidentId, _notificationCount);
                }
            }


        }
        // Reached after every branch, including empty extras and ignored message types.
        GCMBroadcastReceiver.completeWakefulIntent(intent);

    }

    private void sendNotification(String msg, String pageType, String incidentId, String count) {
        updateMyActivity(this,count);
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Shares the channel helper and channel ID with FcmMessageService, so notifications from
        // both services appear under one channel.
        FcmMessageService.createChannel(mNotificationManager);
        Intent contentIntent = new Intent(this, HomeActivity.class);
        contentIntent.putExtra("notificationPage", pageType);
        contentIntent.putExtra("notificationId", incidentId);
        contentIntent.putExtra("notificationDate", System.currentTimeMillis());
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The time truncated to int is both the request code and the notification ID, so each
        // message gets its own PendingIntent extras and its own notification instead of replacing
        // the last one.
        int uniqueInt = (int)(System.currentTimeMillis());
        PendingIntent contentIntents = PendingIntent.getActivity(this, uniqueInt, contentIntent,
            PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder;
        mBuilder = new NotificationCompat.Builder(this, FcmMessageService.CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle("Vessel Tracker")
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg))
                .setContentText(msg);

        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntents);
        mNotificationManager.notify(uniqueInt, mBuilder.build());
    }

}
