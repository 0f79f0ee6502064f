// Small stand-in replacement for Firebase Instance ID written for this project, not the real
// library: a plain stand-in, because real push messaging needs Google's servers and Play services.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Calls onTokenRefresh when started with a "com.google.firebase.INSTANCE_ID_EVENT" intent. */
public abstract class FirebaseInstanceIdService extends Service {
    public static final String ACTION = "com.google.firebase.INSTANCE_ID_EVENT";

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
