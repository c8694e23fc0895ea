// Stands in for Firebase Cloud Messaging's RemoteMessage, read from the extras of the delivering intent:
// "from", "gcm.notification.body" (a notification is present when any "gcm.notification.*" extra is),
// and every other String extra as a data pair.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Notification notification;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        from = extras.getString("from");
        Notification n = null;
        for (String key : extras.keySet()) {
            if (key.startsWith("gcm.notification.")) {
                n = new Notification(extras.getString("gcm.notification.body"));
            } else if (!key.equals("from") && !key.startsWith("gcm.") && !key.startsWith("google.")
                    && extras.getString(key) != null) {
                data.put(key, extras.getString(key));
            }
        }
        notification = n;
    }

    public String getFrom() {
        return from;
    }

    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
