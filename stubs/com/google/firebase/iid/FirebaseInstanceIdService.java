// Stand-in for Firebase's FirebaseInstanceIdService: a Service that calls the token-refresh handler a().
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.a().setContext(getApplicationContext());
    }

    // onTokenRefresh()
    public void a() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        a();
        return START_NOT_STICKY;
    }
}
