package com.lanrovex.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Broadcasts the sync status (0 started, 4 done, 5 done in the background) to the menu screen.
 */
public class SyncReporter {
    private final Context context;

    public SyncReporter(Context context) {
        this.context = context;
    }

    public void reportStatus(int status) {
        // Local broadcast only. The action, the status key and the default category must match the
        // menu's receiver filter.
        Intent intent = new Intent("com.greenzonetech.height_increase_tips.BROADCAST");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.greenzonetech.height_increase_tips.STATUS", status);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
