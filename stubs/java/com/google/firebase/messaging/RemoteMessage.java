// Small stand-in replacement for Firebase Cloud Messaging written for this project, not the real
// library: a plain stand-in, because real push messaging needs Google's servers and Play services.
package com.google.firebase.messaging;

import java.util.Map;

/** A data message: its key/value pairs. */
public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
