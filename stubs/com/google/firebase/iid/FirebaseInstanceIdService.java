// Stand-in for Firebase's FirebaseInstanceIdService: a Service that calls the token-refresh handler onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.getInstance().setContext(getApplicationContext());
    }

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on every start, unlike Firebase.
        onTokenRefresh();
        return START_NOT_STICKY;
    }
}
