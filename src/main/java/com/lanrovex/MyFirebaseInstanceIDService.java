/*
 * Passes each refreshed Firebase push token on to two receivers: the app's own server, as a form
 * POST of the package name and token to a save_token URL built from two string resources, and the
 * Facebook app-events logger. onTokenRefresh reads the token, sends it synchronously, then
 * registers it with Facebook. A failed HTTP call is only printed, so the Facebook registration
 * still runs.
 */
package com.lanrovex;

import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.greenzonetech.height_increase_tips.R;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    // Called when the push token is refreshed
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);
        try {
            sendTokenToServer(refreshedToken);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        AppEventsLogger.setPushNotificationsRegistrationId(refreshedToken);
    }
    private void sendTokenToServer(String token) throws IOException {
        OkHttpClient client = new OkHttpClient();
        FormBody body = new FormBody.Builder()
                .add("package_name", "" + getApplicationContext().getPackageName())
                .add("token", token)
                .build();
        Request request = new Request.Builder()
                .url("http://" + getString(R.string.domain_name) + getString(R.string.domain_path) + "save_token")
                .post(body)
                .build();
        try {
            // execute blocks until the server answers; the response is closed at once because its
            // body is never read.
            client.newCall(request).execute().close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }
}
