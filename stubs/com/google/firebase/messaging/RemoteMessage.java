/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: a message as its intent's extras hold it.
 * getData gives the string extras that are not FCM's own (keys starting with "google." or
 * "gcm.", and from, message_type, collapse_key); getNotification gives a Notification when FCM's
 * notification keys ("gcm.n.") are present, else null.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RemoteMessage {
    private static final Set<String> RESERVED = Set.of("from", "message_type", "collapse_key");

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<String, String>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !RESERVED.contains(key))
                data.put(key, (String) value);
        }
        return data;
    }

    public Notification getNotification() {
        for (String key : bundle.keySet())
            if (key.startsWith("gcm.n."))
                return new Notification();
        return null;
    }

    public static class Notification {
    }
}
