/*
 * Runs one content sync on the IntentService worker thread each time it is started, reporting
 * progress through SyncReporter. It first fetches the initial data if that has not been marked
 * done and the device is online. Then, when ActivityUtils.shouldSync agrees, it runs the upload,
 * download and sync steps in turn, and finally marks the initial sync done once data is present.
 */
package com.lanrovex;

import android.app.IntentService;
import android.content.Intent;

import com.lanrovex.db.AppDatabaseHelper;
import com.lanrovex.utils.AppPrefs;
import com.lanrovex.utils.ActivityUtils;
import com.lanrovex.utils.SyncReporter;
import com.lanrovex.utils.VoteService;

public class SyncService extends IntentService {
    private SyncReporter syncReporter;

    public SyncService() {
        super("SyncService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        syncReporter = new SyncReporter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent i) {
        // Only a background request made after the initial sync is done counts as full: such a run
        // reports only 5 at the end, while any other run reports 0 at the start and 4 at the end,
        // e.g. extra true with the done flag false gives 0 then 4.
        boolean isFullSync = i.getBooleanExtra("SYNC_BACKGROUND", false);
        if (isFullSync)
            isFullSync = AppPrefs.getInstance(this).getBoolean("SYNC_DONEmy_appdb");
        if (!isFullSync)
            syncReporter.reportStatus(0);
        if (!AppPrefs.getInstance(this).getBoolean("SYNC_DONEmy_appdb")
                && ActivityUtils.isOnline(this)) {
            try {
                VoteService.syncInitialData(this, null);
            } catch (Exception e) {

            }
        }
        // Each step has its own try, so an exception in one is swallowed and the following steps
        // still run.
        boolean syncNodes = ActivityUtils.shouldSync(this);
        if (syncNodes) {
            try {
                VoteService.getInstance(this).uploadPending();

            } catch (Exception e) {

            }
            try {
                VoteService.getInstance(this).downloadUpdates();

            } catch (Exception e) {

            }
            try {
                VoteService.getInstance(this).syncCategories(this, null);

            } catch (Exception e) {

            }
            try {
                VoteService.getInstance(this).syncContent(this, null);

            } catch (Exception e) {

            }
            try {
                VoteService.getInstance(this).syncItems(null, null);

            } catch (Exception e) {

            }

            try {
                VoteService.getInstance(this).syncVotes(null);

            } catch (Exception e) {

            }
        }
        try {
            // The done flag is set only when a non-empty data date is stored and at least one
            // category exists, so a failed first download is tried again on the next run.
            if (!AppPrefs.getInstance(this).getBoolean("SYNC_DONEmy_appdb")
                    && AppPrefs.getInstance(this).getString("app_data_date_timemy_appdb").length() > 0
                    && AppDatabaseHelper.getInstance(this).getCategoryCount() > 0) {
                AppPrefs.getInstance(this).putBoolean("SYNC_DONEmy_appdb", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isFullSync)
            syncReporter.reportStatus(4);
        else
            syncReporter.reportStatus(5);
    }
}
