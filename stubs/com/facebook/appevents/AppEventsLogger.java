// Stand-in for the Facebook SDK's AppEventsLogger: keeps logged events in memory and sends nothing.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";
    private static final List<String> eventNames = new ArrayList<>();
    private static final List<Bundle> eventParameters = new ArrayList<>();
    private static String userId;
    private static String pushRegistrationId;

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        record("fb_mobile_activate_app", null);
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static synchronized void setUserID(String id) {
        userId = id;
    }

    public static synchronized void setPushNotificationsRegistrationId(String registrationId) {
        pushRegistrationId = registrationId;
    }

    public void logEvent(String eventName) {
        record(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName, parameters);
    }

    public void logEvent(String eventName, double valueToSum) {
        logEvent(eventName, valueToSum, null);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Bundle params = parameters != null ? new Bundle(parameters) : new Bundle();
        params.putDouble("_valueToSum", valueToSum);
        record(eventName, params);
    }

    public void logPushNotificationOpen(Bundle payload, String action) {
        Bundle params = new Bundle();
        if (action != null) {
            params.putString("fb_push_action", action);
        }
        if (payload != null) {
            params.putAll(payload);
        }
        record("fb_mobile_push_opened", params);
    }

    private static synchronized void record(String eventName, Bundle parameters) {
        eventNames.add(eventName);
        eventParameters.add(parameters != null ? new Bundle(parameters) : new Bundle());
        Log.d(TAG, "event " + eventName);
    }
}
