// Small stand-in replacement for Firebase Instance ID written for this project, not the real
// library: a plain stand-in, because real push messaging needs Google's servers and Play services.
package com.google.firebase.iid;

import java.util.UUID;

/** Hands out one random device token per process. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
