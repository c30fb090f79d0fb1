// Stand-in for Firebase Cloud Messaging com.google.firebase.messaging.RemoteMessage (firebase-messaging is not served by Maven).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A received message read from the delivering intent's extras: the string extras are the data
 * payload, except "notification.title" / "notification.body", which make up the notification.
 */
public final class RemoteMessage {
    static final String KEY_NOTIFICATION_TITLE = "notification.title";
    static final String KEY_NOTIFICATION_BODY = "notification.body";

    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        String title = null;
        String body = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (!(value instanceof String)) {
                    continue;
                }
                if (KEY_NOTIFICATION_TITLE.equals(key)) {
                    title = (String) value;
                } else if (KEY_NOTIFICATION_BODY.equals(key)) {
                    body = (String) value;
                } else {
                    // Every other string extra goes into the data map, unlike FCM's RemoteMessage,
                    // whose getData leaves out reserved keys such as "from", "collapse_key" and
                    // those starting with "google." or "gcm.".
                    data.put(key, (String) value);
                }
            }
        }
        notification = (title != null || body != null) ? new Notification(title, body) : null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static final class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
