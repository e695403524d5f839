package com.lanrovex;

import android.util.Log;

import b.p;
import b.w;
import b.z;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.IOException;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    // Called when the push token is refreshed
    @Override
    public void a() {
        String refreshedToken = FirebaseInstanceId.a().d();
        Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);
        try {
            sendTokenToServer(refreshedToken);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        AppEventsLogger.setPushNotificationsRegistrationId(refreshedToken);
    }
    private void sendTokenToServer(String s) throws IOException {
        w client = new w();
        p body = new p.a_2()
                .a("package_name", "" + getApplicationContext().getPackageName())
                .a("token", s)
                .a();
        z request = new z.a_2()
                .a("http://tokens.example/Api/save_token")
                .a(body)
                .a();
        try {
            client.a(request).a();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }
}
