/*
 * Tests the app parts that have no screen by driving each one directly: the push message service,
 * the token service, the install referrer receiver, the content provider and the custom layout
 * manager. The content server starts once for the whole class, while setUp resets the app
 * singletons before every test. Each test then checks where its effect lands: the shadowed
 * NotificationManager, the server's recorded data, the app prefs, a provider cursor or the
 * captured smooth scroller.
 */
package com.lanrovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.lanrovex.db.SSTContentProvider;
import com.lanrovex.utils.AppPrefs;
import com.lanrovex.utils.MyCustomLayoutManager;
import com.lanrovex.utils.MyInstallReferrerReceiver;
import com.lanrovex.utils.VoteService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push, token, referrer, content provider and the layout manager: the parts without a screen. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Set again in every setUp after the reset, so no test sees the previous test's application
     * state.
     */
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException on the
     * last key. Each pair becomes a string extra of the intent that startCommand hands to the
     * service, with flags 0 and start id 1.
     */
    private void push(String... pairs) {
        Intent intent = new Intent(app, MyFirebaseMessagingService.class);
        for (int i = 0; i < pairs.length; i += 2) {
            intent.putExtra(pairs[i], pairs[i + 1]);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pushDataMessagePostsNotificationOncePerTag() {
        // nid 7 is the notification id read back below, and pt is the tag that the second push
        // repeats.
        push("ttl", "New tip", "msg", "Stand up straight", "bmsg", "Longer text", "nid", "7", "pt", "tag-1");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification(7);
        assertEquals("New tip", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Longer text", posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // After cancelAll the shadow holds nothing. A size of 0 after the second push therefore
        // shows that the same pt value with a new nid of 8 posted no notification.
        manager.cancelAll();
        push("ttl", "Again", "msg", "Same tag", "nid", "8", "pt", "tag-1");
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void tokenRefreshPostsTokenToServer() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        JsonArray tokens = TestSupport.server.data().getAsJsonArray("tokens");
        // Only the last entry of the server's tokens array is compared, so tokens posted by
        // earlier tests do not matter.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), tokens.get(tokens.size() - 1).getAsJsonObject().get("token").getAsString());
    }

    @Test
    public void installReferrerIsStoredAndSent() throws Exception {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=news&utm_medium=mail");
        new MyInstallReferrerReceiver().onReceive(app, intent);
        assertEquals("utm_source=news&utm_medium=mail", AppPrefs.getInstance(app).getString("INSTALL_REFERREDBY"));
        // The send finishes off the main thread, so this polls for up to 10 seconds. waitFor
        // returns quietly on timeout, and a send that never happened then shows up as a failure of
        // the assertion below.
        TestSupport.waitFor(() -> AppPrefs.getInstance(app).getBoolean("REFERRER_SENT"));
        JsonArray referrers = TestSupport.server.data().getAsJsonArray("referrers");
        assertEquals("utm_source=news&utm_medium=mail", referrers.get(referrers.size() - 1).getAsJsonObject().get("referrer").getAsString());
    }

    @Test
    public void contentProviderAnswersFromDatabase() throws Exception {
        // Must run before the queries, which expect rows already in the database; the second
        // argument is null here.
        VoteService.syncInitialData(app, null);
        // Registers the provider under the app's authority so that the resolver calls below reach
        // it.
        Robolectric.setupContentProvider(SSTContentProvider.class, "com.greenzonetech.height_increase_tips");
        // Rows with parent_id 2 ordered by sort_weight: two rows are expected, with Stretching
        // first.
        try (Cursor cursor = app.getContentResolver().query(SSTContentProvider.categoriesUri, null, "parent_id = ?", new String[]{"2"}, "sort_weight")) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Stretching", cursor.getString(cursor.getColumnIndex("title")));
        }
        try (Cursor cursor = app.getContentResolver().query(SSTContentProvider.collectionsUri, null, "category_id = ?", new String[]{"21"}, null)) {
            assertEquals(2, cursor.getCount());
        }
    }

    @Test
    public void customLayoutManagerScrollsAtFiveHundredMsPerInch() {
        // A one-element array lets the anonymous subclass record the scroller, since a captured
        // local must be effectively final.
        final RecyclerView.SmoothScroller[] started = new RecyclerView.SmoothScroller[1];
        MyCustomLayoutManager manager = new MyCustomLayoutManager(app) {
            @Override
            public void startSmoothScroll(RecyclerView.SmoothScroller scroller) {
                started[0] = scroller;
                super.startSmoothScroll(scroller);
            }
        };
        manager.smoothScrollToPosition(null, new RecyclerView.State(), 12);
        assertTrue(manager.isSmoothScrolling());
        assertEquals(12, started[0].getTargetPosition());
        // A vector of (0, 1) means scrolling toward higher positions along the vertical axis.
        assertEquals(new PointF(0, 1), started[0].getTargetVector());
        int dpi = app.getResources().getDisplayMetrics().densityDpi;
        // calculateTimeForScrolling takes a distance in pixels. Passing densityDpi pixels asks for
        // the time of one inch, so the expected 500 is milliseconds per inch.
        assertEquals(500, ((android.support.v7.widget.LinearSmoothScroller) started[0]).calculateTimeForScrolling(dpi));
    }
}
