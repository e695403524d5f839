// Stand-in for the Facebook notifications library's NotificationsManager: recognises push cards and shows none.
package com.facebook.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class NotificationsManager {
    private static final String CARD_KEY = "fb_push_card";

    private NotificationsManager() {
    }

    public static void presentCardFromNotification(Activity activity) {
        Intent intent = activity.getIntent();
        Bundle payload = intent != null ? intent.getBundleExtra("push") : null;
        if (canPresentCard(payload)) {
            presentCard(activity, payload);
        }
    }

    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static boolean canPresentCard(Bundle notification) {
        return notification != null && notification.containsKey(CARD_KEY);
    }

    public static void presentCard(Activity activity, Bundle notification) {
        // No card renderer in the stand-in.
    }

    public static void presentNotification(Context context, Bundle notification, Intent launchIntent) {
        // No card renderer in the stand-in.
    }
}
