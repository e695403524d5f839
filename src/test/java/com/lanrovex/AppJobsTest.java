/*
 * Drives the real activities under Robolectric, from the menu through the category, collection,
 * detail, video and vault screens. Each test checks the UI, the local prefs and database, and the
 * test server's own data. The server runs once for the whole class. Each test resets the app,
 * builds a fresh MenuActivity and runs the sync it started, so every test begins with the first
 * data set loaded. The helpers follow the intents each screen actually starts. Work done on
 * background threads is awaited with TestSupport.waitFor before the asserts.
 */
package com.lanrovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.greenzonetech.height_increase_tips.R;
import com.lanrovex.db.AppDatabaseHelper;
import com.lanrovex.db.entities.ExtendedEventRecord;
import com.lanrovex.utils.ActivityTracker;
import com.lanrovex.utils.ActivityUtils;
import com.lanrovex.utils.AppPrefs;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The screens' jobs, from the menu on, against the content server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    private Application app;
    /**
     * The menu built in setUp. Tests navigate from it and check its dialogs and finishing state.
     */
    private MenuActivity menu;

    @BeforeClass
    public static void startServer() throws Exception {
        // Shared by every test in the class and stopped once in stopServer.
        TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer();
    }

    @Before
    public void setUp() throws Exception {
        // The order is reset, then build the menu, then run the sync that the menu started. The
        // test body therefore sees the first sync finished.
        TestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        TestSupport.runStartedSync();
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // screen the activity started. It returns null when none was started, and the next line
        // then throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The screen is built from the very intent the app sent, so its extras arrive as they
        // would on a real start.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void tapRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // A row built fresh from the adapter is passed as the clicked view, and the position is
        // also used as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static TextView rowView(Activity activity, int listId, int position, int viewId) {
        ListView list = activity.findViewById(listId);
        // A freshly built row runs the adapter's listeners for that position without the list
        // having been laid out.
        return list.getAdapter().getView(position, null, list).findViewById(viewId);
    }

    /**
     * Each number is a row to tap. Every number but the last opens another category screen, and
     * the last opens the collection. For example, openCategory(3, 0) taps row 3 on the top screen
     * and then row 0 on the sub-category screen.
     */
    private CollectionActivity openCategory(int... rows) {
        menu.findViewById(R.id.startBtn).performClick();
        Activity screen = next(menu, CategoryActivity.class);
        // With a single number the loop does nothing, and that row leads straight to a collection.
        for (int i = 0; i < rows.length - 1; i++) {
            tapRow(screen, R.id.category_listView, rows[i]);
            screen = next(screen, CategoryActivity.class);
        }
        tapRow(screen, R.id.category_listView, rows[rows.length - 1]);
        return next(screen, CollectionActivity.class);
    }

    private int serverUpVotes(long id) {
        // Reads the server's data rather than the app's, to see whether a vote reached it.
        for (com.google.gson.JsonElement e : TestSupport.server.data().getAsJsonArray("collections")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject().get("total_up_vote").getAsInt();
            }
        }
        // Returns -1 when the id is absent. No real count equals -1, so a missing record fails the
        // comparisons.
        return -1;
    }

    @Test
    public void startLoadsFirstDataSetAndShowsMenu() {
        // The first start ran the whole first sync: the done flag, the five categories and the
        // config value all come from the server.
        assertTrue(AppPrefs.getInstance(app).getBoolean("SYNC_DONEmy_appdb"));
        assertEquals(5, AppDatabaseHelper.getInstance(app).getCategoryCount());
        assertEquals("Start", ((TextView) menu.findViewById(R.id.startBtn)).getText().toString());
        assertEquals(200, AppPrefs.getInstance(app).getInt("KEY_PUB_STATUS"));
    }

    @Test
    public void laterStartSyncsInBackgroundWithoutSpinner() {
        // Remembers the progress dialog from the first start. If the later start showed a dialog,
        // getLatestDialog would return a different one.
        Dialog spinnerOfFirstStart = ShadowProgressDialog.getLatestDialog();
        final List<Integer> statuses = new ArrayList<>();
        IntentFilter filter = new IntentFilter("com.greenzonetech.height_increase_tips.BROADCAST");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getIntExtra("com.greenzonetech.height_increase_tips.STATUS", -1));
            }
        }, filter);
        // A second menu start, made after the first data set is already loaded.
        Robolectric.buildActivity(MenuActivity.class).setup();
        TestSupport.runStartedSync();
        // Exactly one broadcast arrives, with status 5, which SyncReporter uses for a sync
        // finished in the background.
        assertEquals(Arrays.asList(5), statuses);
        assertSame(spinnerOfFirstStart, ShadowProgressDialog.getLatestDialog());
    }

    @Test
    public void menuPromoFromConfigShowsAfterBannerNoFill() {
        // With the global promo list emptied, the promo shown later can only come from the sync
        // that follows.
        ActivityTracker.globalPromos = new ArrayList<>();
        menu.loadAdBanner();
        TestSupport.idle();
        ActivityUtils.requestContentSync(app);
        TestSupport.runStartedSync();
        LinearLayout adHolder = menu.findViewById(R.id.adHolder);
        assertEquals(View.VISIBLE, adHolder.getVisibility());
        // Either of the two config promos may be picked, so both names are accepted.
        assertTrue(Arrays.asList("Water Reminder", "Step Counter").contains(
                ((TextView) adHolder.findViewById(R.id.app_name)).getText().toString()));
    }

    @Test
    public void menuExitAsksWithPromosThenFinishesOnYes() {
        menu.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The back press lists the two exit promos from the server config.
        assertEquals(2, dialog.getListView().getCount());
        // Yes finishes the menu once the main looper has run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void menuExitWithoutPromosOffersRate() throws Exception {
        // An empty exit promo list makes the back press show the plain exit dialog, which has the
        // rate button.
        AppPrefs.getInstance(app).put("EXIT_PROMOS", "[]");
        menu.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestSupport.idle();
        Intent rate = shadowOf(menu).getNextStartedActivity();
        // Rate opens the store page for this package and leaves the menu running.
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());
        assertFalse(menu.isFinishing());
    }

    @Test
    public void categoriesOpenSubCategoriesAndLeafRecords() {
        // Top row 3 holds sub-categories. Row 0 there is the Stretching leaf, which has two
        // records.
        CollectionActivity collection = openCategory(3, 0);
        assertEquals("Stretching", ((TextView) collection.findViewById(R.id.currentqtv)).getText().toString());
        assertEquals(2, ((ListView) collection.findViewById(R.id.chapter_items_listView)).getAdapter().getCount());
    }

    @Test
    public void collectionVoteCountsOnceOnServer() throws Exception {
        // Row 2 leads to the records of category 1, which the asserts below read through
        // getCollectionsByCategory(1).
        CollectionActivity collection = openCategory(2);
        ExtendedEventRecord record = AppPrefs.getInstance(app).getRecords().get(0);
        int before = serverUpVotes(record.id);
        ListView list = collection.findViewById(R.id.chapter_items_listView);
        View row = list.getAdapter().getView(0, null, list);
        // The vote is posted on VoteService's own thread, so the click returns before the server
        // counts it.
        row.findViewById(R.id.likeitem_btn).performClick();
        // the row is reused for the next record before the server answers
        list.getAdapter().getView(1, row, list);
        // Waits on the record object taken before the click. This shows the result lands on the
        // voted record and not on the record the reused row now shows.
        TestSupport.waitFor(() -> "true".equals(record.userVoted));
        assertEquals(before + 1, serverUpVotes(record.id));
        assertEquals(app.getString(R.string.votecollected_bntext), ShadowToast.getTextOfLatestToast());
        assertEquals("true", AppDatabaseHelper.getInstance(app).getCollectionsByCategory(1).get(0).userVoted);
        // The record now bound to the reused row keeps its own flag.
        assertEquals("false", AppPrefs.getInstance(app).getRecords().get(1).userVoted);

        // A second tap on the voted row must not reach the server. The sleep gives any such post
        // time to arrive before the count is checked.
        rowView(collection, R.id.chapter_items_listView, 0, R.id.likeitem_btn).performClick();
        Thread.sleep(300);
        TestSupport.idle();
        assertEquals(before + 1, serverUpVotes(record.id));
    }

    @Test
    public void voteWithServerDownIsNotCollectedAndSyncChangesNothing() throws Exception {
        CollectionActivity collection = openCategory(2);
        // The server is stopped only inside the try, and the finally block starts it again for the
        // later tests.
        TestSupport.stopServer();
        try {
            rowView(collection, R.id.chapter_items_listView, 0, R.id.likeitem_btn).performClick();
            TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(app.getString(R.string.votenotecollected_bntext), ShadowToast.getTextOfLatestToast());
            // A vote the server never received leaves the local flag "false".
            assertEquals("false", AppPrefs.getInstance(app).getRecords().get(0).userVoted);

            // syncContent saves a new stamp only after reading a full reply, so with the server
            // down the stamp must not change.
            String stamp = AppPrefs.getInstance(app).getString("app_data_date_timemy_appdb");
            menu.findViewById(R.id.newcontentbtn).performClick();
            TestSupport.runStartedSync();
            assertEquals(stamp, AppPrefs.getInstance(app).getString("app_data_date_timemy_appdb"));
            // Still the four records of the first data set.
            assertEquals(4, AppDatabaseHelper.getInstance(app).getCollectionsByCategory(1).size());
        } finally {
            TestSupport.startServer();
        }
    }

    @Test
    public void collectionWithoutCategoryRefusesVoteAndUnfavourites() {
        CollectionActivity collection = openCategory(2);
        // The current category is cleared after the screen opened. The vote is then refused with
        // no progress dialog showing.
        AppPrefs.getInstance(app).setCurrentCategory(null);
        rowView(collection, R.id.chapter_items_listView, 0, R.id.likeitem_btn).performClick();
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.votenotecollected_bntext), ShadowToast.getTextOfLatestToast());
        TextView fav = rowView(collection, R.id.chapter_items_listView, 1, R.id.favitem_btn);
        // Two taps set and then clear the favourite, leaving none.
        fav.performClick();
        fav.performClick();
        assertEquals(0, AppDatabaseHelper.getInstance(app).getFavoriteCollections().size());
    }

    @Test
    public void favouriteComesAndGoesAndLeavesFavouritesList() {
        CollectionActivity collection = openCategory(2);
        // One tap favourites row 1, and the database then lists it as the only favourite.
        rowView(collection, R.id.chapter_items_listView, 1, R.id.favitem_btn).performClick();
        List<ExtendedEventRecord> favourites = AppDatabaseHelper.getInstance(app).getFavoriteCollections();
        assertEquals(1, favourites.size());

        collection.finish();
        // Top row 1 opens the favourites list.
        CollectionActivity favouritesScreen = openCategory(1);
        ListView list = favouritesScreen.findViewById(R.id.chapter_items_listView);
        assertEquals(1, list.getAdapter().getCount());
        rowView(favouritesScreen, R.id.chapter_items_listView, 0, R.id.favitem_btn).performClick();
        // Unfavouriting on the favourites screen removes the row from the adapter at once.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, AppDatabaseHelper.getInstance(app).getFavoriteCollections().size());
    }

    @Test
    public void detailPagesThroughRecords() throws Exception {
        CollectionActivity collection = openCategory(2);
        tapRow(collection, R.id.chapter_items_listView, 0);
        DetailActivity detail = next(collection, DetailActivity.class);
        TextView title = detail.findViewById(R.id.currentqtv);
        // The title shows the record's 1-based position in brackets, then the category name;
        // paging forward gives 2.
        assertEquals("[ 1 ] Daily habits", title.getText().toString());
        // Previous is disabled on the first record.
        assertFalse(detail.findViewById(R.id.prev_btn).isEnabled());
        detail.findViewById(R.id.next_btn).performClick();
        assertEquals("[ 2 ] Daily habits", title.getText().toString());
        assertEquals(AppPrefs.getInstance(app).getRecords().get(1).descr,
                ((TextView) detail.findViewById(R.id.questionTextView)).getText().toString());
        detail.findViewById(R.id.prev_btn).performClick();
        assertEquals("[ 1 ] Daily habits", title.getText().toString());

        // a vote stays with its record when the user pages on before the server answers
        List<ExtendedEventRecord> records = AppPrefs.getInstance(app).getRecords();
        detail.findViewById(R.id.det_likeitem_btn).performClick();
        detail.findViewById(R.id.next_btn).performClick();
        TestSupport.waitFor(() -> "true".equals(records.get(0).userVoted));
        assertEquals("false", records.get(1).userVoted);
        // The like button is enabled again on the record now shown, which has no vote.
        assertTrue(detail.findViewById(R.id.det_likeitem_btn).isEnabled());
    }

    @Test
    public void videoRecordsOpenVideoScreensAndCacheDownloads() throws Exception {
        CollectionActivity collection = openCategory(4);
        List<ExtendedEventRecord> records = AppPrefs.getInstance(app).getRecords();
        for (int i = 0; i < records.size(); i++) {
            tapRow(collection, R.id.chapter_items_listView, i);
            // A descr starting with "tube-" opens the web video screen; any other descr opens the
            // native player.
            Class<?> expected = records.get(i).descr.startsWith("tube-") ? YoutubeWebViewActivity.class : ViewPlayerActivity.class;
            assertEquals(expected.getName(), shadowOf(collection).getNextStartedActivity().getComponent().getClassName());
        }
        AppPrefs.getInstance(app).setCurrentRecord(records.get(3));
        // The record set as current must be a native-video one for the player to load its page.
        assertTrue(records.get(3).descr.contains("nativevid"));
        ViewPlayerActivity player = Robolectric.buildActivity(ViewPlayerActivity.class).setup().get();
        String url = "http://localhost:8765/media/cover.png";
        android.webkit.WebView web = player.findViewById(R.id.mWebView);
        // A resource load in the player's page starts a background download into the cache folder.
        shadowOf(web).getWebViewClient().onLoadResource(web, url);
        // The folder is named by codec.encode of the package name with a leading dot. The file
        // name is codec.fileNameFor the URL with ".png".
        java.io.File cached = new java.io.File(ActivityUtils.getStorageDir("." + ActivityUtils.codec.encode(app.getPackageName())),
                ActivityUtils.codec.fileNameFor(url, ".png"));
        java.io.File served = new java.io.File("stubs/server/media/cover.png");
        // Waits until the sizes match because the download runs on another thread, then compares
        // the bytes.
        TestSupport.waitFor(() -> cached.length() == served.length());
        assertArrayEquals(java.nio.file.Files.readAllBytes(served.toPath()), java.nio.file.Files.readAllBytes(cached.toPath()));

        // a link that no app on the device handles leaves the page as it is
        shadowOf(app).checkActivities(true);
        // With checkActivities(true), an intent no activity handles is not started. The client
        // still returns true, so the WebView does not load the link itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:5550100"));
        ExtendedEventRecord empty = new ExtendedEventRecord();
        // A record with a null descr must not crash the player. The test passes if building the
        // activity does not throw.
        empty.descr = null;
        AppPrefs.getInstance(app).setCurrentRecord(empty);
        Robolectric.buildActivity(ViewPlayerActivity.class).setup();
    }

    @Test
    public void youtubeScreenHidesSystemBarsAndEmbedsVideoId() {
        ExtendedEventRecord record = new ExtendedEventRecord();
        record.descr = "tube-abc123";
        AppPrefs.getInstance(app).setCurrentRecord(record);
        YoutubeWebViewActivity screen = Robolectric.buildActivity(YoutubeWebViewActivity.class).setup().get();
        // Setting up the screen strips the "tube-" prefix from the record's descr in place.
        assertEquals("abc123", record.descr);
        int flags = screen.getWindow().getDecorView().getSystemUiVisibility();
        // The hide-navigation flag on the decor view shows the system bars were hidden.
        assertTrue((flags & android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        android.webkit.WebView web = screen.findViewById(R.id.mWebView);
        // The page is loaded as data, with an embed address for the id and autoplay on.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("youtube.com/embed/abc123?autoplay=1"));
    }

    @Test
    public void vaultRefusesEmptyQuestionThenSavesSubmitsAndDeletes() throws Exception {
        menu.findViewById(R.id.startBtn).performClick();
        CategoryActivity categories = next(menu, CategoryActivity.class);
        categories.findViewById(R.id.myvaultbtn).performClick();
        MyVaultActivity vault = next(categories, MyVaultActivity.class);

        vault.findViewById(R.id.addnewitembtn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // OK with an empty question leaves the dialog open, shows the toast and saves nothing,
        // because the positive listener returns early.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.empty_question_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppDatabaseHelper.getInstance(app).getVaultItems().size());

        ((EditText) dialog.findViewById(R.id.input_question)).setText("How long to sleep?");
        ((EditText) dialog.findViewById(R.id.input_answer)).setText("Eight hours");
        // The filled dialog saves the item and submits it. The received toast appears once the
        // background submission has answered.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> app.getString(R.string.contentreceived_bntext).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = TestSupport.server.data().getAsJsonArray("submissions").get(0).getAsJsonObject();
        assertEquals("How long to sleep?", sent.get("descr").getAsString());
        // sendContent marked the vault row as sent after the server's "ok".
        assertEquals("true", AppDatabaseHelper.getInstance(app).getVaultItems().get(0).didSent);

        ListView list = vault.findViewById(R.id.vault_items_listView);
        assertEquals("How long to sleep?", rowView(vault, R.id.vault_items_listView, 0, R.id.mv_itemtextqview).getText().toString());
        // Delete removes the row from the database at once.
        list.getAdapter().getView(0, null, list).findViewById(R.id.mv_deleteitem_btn).performClick();
        assertEquals(0, AppDatabaseHelper.getInstance(app).getVaultItems().size());
    }

    @Test
    public void newContentSyncBringsServerRecordAndShowsStatus() {
        JsonObject added = new JsonObject();
        added.addProperty("id", 105);
        added.addProperty("category_id", 1);
        added.addProperty("descr", "Hang from a bar for a minute.");
        added.addProperty("answer", "");
        added.addProperty("total_up_vote", 0);
        added.addProperty("total_down_vote", 0);
        added.addProperty("date_time", 3000);
        ExtendedEventRecord changed = AppDatabaseHelper.getInstance(app).getCollectionsByCategory(1).get(0);
        // The server's data is changed under a lock on the server object, so these edits do not
        // interleave with the server reading the same data.
        synchronized (TestSupport.server) {
            TestSupport.server.data().getAsJsonArray("collections").add(added);
            for (com.google.gson.JsonElement e : TestSupport.server.data().getAsJsonArray("collections")) {
                if (e.getAsJsonObject().get("id").getAsLong() == changed.id) {
                    e.getAsJsonObject().addProperty("date_time", 3001);
                    e.getAsJsonObject().addProperty("descr", "Changed on the server");
                }
            }
        }
        // Favourited on the device before the sync. syncContent copies userFav from the local
        // record with the same id.
        changed.userFav = "true";
        AppDatabaseHelper.getInstance(app).updateCollection(changed);
        menu.findViewById(R.id.newcontentbtn).performClick();
        TestSupport.runStartedSync();
        List<ExtendedEventRecord> local = AppDatabaseHelper.getInstance(app).getCollectionsByCategory(1);
        // The four first-set records plus the added one.
        assertEquals(5, local.size());
        // a record the server changed keeps the favourite flag set on this device
        assertEquals(1, AppDatabaseHelper.getInstance(app).getFavoriteCollections().size());
        assertEquals("Changed on the server", AppDatabaseHelper.getInstance(app).getFavoriteCollections().get(0).descr);
        // the menu showed the "checking" status, then hid it when the sync reported done
        assertEquals(app.getString(R.string.checkingnew), ((ShadowProgressDialog) org.robolectric.shadow.api.Shadow.extract(ShadowProgressDialog.getLatestDialog())).getMessage().toString());
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
    }

    @Test
    public void serverConfigOverridesOnlyThePrefsItNames() {
        // DEFAULT_BANNER is a key the server config names and OWN_SETTING is not. downloadUpdates
        // writes only the config's own keys.
        AppPrefs.getInstance(app).put("DEFAULT_BANNER", "facebook");
        AppPrefs.getInstance(app).put("OWN_SETTING", "kept");
        ActivityUtils.requestContentSync(app);
        TestSupport.runStartedSync();
        assertEquals("admob", AppPrefs.getInstance(app).getString("DEFAULT_BANNER"));
        assertEquals("kept", AppPrefs.getInstance(app).getString("OWN_SETTING"));
    }
}
