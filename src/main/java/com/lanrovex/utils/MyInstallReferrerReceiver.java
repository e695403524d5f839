/*
 * Handles an install-referrer broadcast. It stores the referrer text in app preferences, asks the
 * vote service to process, then logs one app event. That event carries the whole referrer plus
 * each of its &-separated key=value pairs as its own parameter.
 */
package com.lanrovex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

public class MyInstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        AppPrefs.getInstance(context).put("INSTALL_REFERREDBY", referrer);
        // Any failure is swallowed so the referrer event below is still logged.
        try {
            VoteService.getInstance(context).process(context);
        } catch (Exception e) {
        }

        // Sets the shared tracker logger that the final logEvent call uses.
        ActivityTracker.logger = AppEventsLogger.newLogger(context);
        Bundle parameters = new Bundle();
        parameters.putString("utm_referrer", referrer);
        // A null or empty referrer is logged with only utm_referrer.
        if(referrer != null && !referrer.equals("")) {
            try {
                // For example, "utm_source=a&utm_medium=b" adds utm_source=a and utm_medium=b.
                String[] split = referrer.split("&");

                for(int i=0; i<split.length; i++){
                    // A pair without "=" gets an empty value, and a value keeps any "=" it holds.
                    String[] pair = split[i].split("=", 2);
                    parameters.putString(pair[0], pair.length > 1 ? pair[1] : "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ActivityTracker.logger.logEvent("utm_install_referrer", parameters);
    }
}
