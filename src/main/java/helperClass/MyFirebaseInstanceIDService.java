/*
 * Receives each new messaging token, stores it through SessionManager, and subscribes the device
 * to the "allUsers" topic.
 */
package helperClass;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    SessionManager sessionManager;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        sessionManager=new SessionManager(getApplicationContext());
        sessionManager.setRegistrationId(token);

        // The subscription runs asynchronously and its outcome is only logged; the token has
        // already been stored whether or not it succeeds.
        FirebaseMessaging.getInstance().subscribeToTopic("allUsers")
            .addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    Log.d("FCM", "Subscribed to topic: allUsers");
                } else {
                    Log.e("FCM", "Topic subscription failed");
                }
            });
        Log.d("FCM", "New token: " + token);
    }
}
