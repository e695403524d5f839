// Stand-in for Firebase's FirebaseInstanceId: a token made once on the device and kept in its preferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "firebase_iid";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private Context context;
    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    synchronized void setContext(Context context) {
        this.context = context;
    }

    public synchronized String getToken() {
        if (context == null) {
            if (token == null) {
                token = newToken();
            }
            return token;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_TOKEN, null);
        if (stored == null) {
            stored = token != null ? token : newToken();
            prefs.edit().putString(KEY_TOKEN, stored).apply();
        }
        token = stored;
        return stored;
    }

    /**
     * Two random UUIDs made on the device, whereas the real token comes from Firebase servers and
     * may be null at first.
     */
    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "");
    }
}
