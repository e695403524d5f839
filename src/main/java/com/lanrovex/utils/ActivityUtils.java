/*
 * Most helpers are thin wrappers over platform services. The shared state lives in ActivityTracker
 * (resumed activity, ad countdown, promo lists, loggers) and AppPrefs (stored strings and
 * counters), plus the single interstitial held here. The lifecycle calls log a named event with
 * the screen's class name, but only once an events logger has been set. onNavigate can show an
 * interstitial only after prepareAds has loaded one, and it then starts loading the next. Promo
 * lists come from JSON strings that the server config stored in preferences; loadMoreApps parses
 * them into ActivityTracker, where getPromo and the decorator read them.
 */
package com.lanrovex.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.greenzonetech.height_increase_tips.R;
import com.lanrovex.DetailActivity;
import com.lanrovex.GlobalApplication;
import com.lanrovex.SyncService;
import com.lanrovex.ViewPlayerActivity;
import com.lanrovex.YoutubeWebViewActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Static helpers shared by the screens: lifecycle logging, network state, messages, links,
 * promos, sync requests, the interstitial countdown and the daily local notification.
 */
public class ActivityUtils {
    public static final FileNameGenerator codec = new FileNameGenerator();
    /**
     * One shared generator serves both getPromo and randomInt.
     */
    private static final Random random = new Random();
    /**
     * Holds at most one interstitial; it is null until the first prepareAds call, and each later
     * call replaces it.
     */
    private static InterstitialAd interstitialAd;

    /**
     * Nothing is logged until ActivityTracker.eventsLogger is assigned; the "screen" parameter
     * carries the simple class name, for example "CategoryActivity".
     */
    private static void logScreenEvent(Context context, String event) {
        if (ActivityTracker.eventsLogger != null) {
            Bundle parameters = new Bundle();
            parameters.putString("screen", context.getClass().getSimpleName());
            ActivityTracker.eventsLogger.logEvent(event, parameters);
        }
    }

    public static void onActivityStart(Context context) {
        logScreenEvent(context, "screen_start");
    }

    public static void onActivityStop(Context context) {
        logScreenEvent(context, "screen_stop");
    }

    public static void onActivityPause(Context context) {
        logScreenEvent(context, "screen_pause");
    }

    public static void onActivityResume(Context context) {
        logScreenEvent(context, "screen_resume");
    }

    public static void onActivityDestroy(Context context) {
        // Clears the tracker only if the destroyed screen is still the recorded one, so a newer
        // screen that has already resumed stays recorded.
        if (ActivityTracker.currentActivity == context) {
            ActivityTracker.currentActivity = null;
        }
    }

    public static void trackScreen(Context context) {
        logScreenEvent(context, "screen_view");
    }

    public static void setForeground(Activity activity, boolean visible) {
        ActivityTracker.currentActivity = visible ? activity : null;
    }

    public static void onContentShown(Context context) {
        // Each call adds one to the stored CONTENT_VIEWS count, so the first call stores 1.
        AppPrefs.getInstance(context).increment("CONTENT_VIEWS");
    }

    /** Loads the interstitial that onNavigate shows. */
    public static void prepareAds(Activity activity) {
        // Replaces any earlier interstitial, whether it had loaded or not.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.admob_interstitial_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /** Every fullscreenAdFrequency screens the interstitial is shown, when one has loaded. */
    public static void onNavigate(Activity activity) {
        // With frequency 2 and the starting countdown of 2, the first call leaves 1 and does
        // nothing; the second reaches 0, resets to 2, shows a loaded ad and starts the next load.
        // A frequency of 1 or less fires on every call.
        ActivityTracker.fullscreenAdCountdown--;
        if (ActivityTracker.fullscreenAdCountdown <= 0) {
            ActivityTracker.fullscreenAdCountdown = ActivityTracker.fullscreenAdFrequency;
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
            // A new load starts even when nothing was shown, so the next turn has a fresh request.
            prepareAds(activity);
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo gives null and the result is false.
        return info != null && info.isConnected();
    }

    public static boolean isVoteAllowed(Context context) {
        return isOnline(context);
    }

    public static boolean shouldSync(Context context) {
        return isOnline(context);
    }

    /** Starts SyncService, whose status the menu screen shows. */
    public static void requestContentSync(Context context) {
        context.startService(new Intent(context, SyncService.class));
    }

    /** Starts SyncService in the background: once the first data set is loaded it shows no status. */
    public static void requestContentUpdate(Context context) {
        context.startService(new Intent(context, SyncService.class).putExtra("SYNC_BACKGROUND", true));
    }

    /** Server config into the preferences, off the main thread. */
    public static void fetchServerConfig(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Failures are printed and dropped, so the caller gets no signal either way.
                try {
                    VoteService.getInstance(context).downloadUpdates();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /** The promo lists that the server config stored, into ActivityTracker. */
    public static void loadMoreApps(Context context) {
        // Missing keys default to "[]", which gives empty lists.
        ActivityTracker.globalPromos = readPromos(AppPrefs.getInstance(context).getString("PROMOS", "[]"));
        ActivityTracker.exitPromos = readPromos(AppPrefs.getInstance(context).getString("EXIT_PROMOS", "[]"));
    }

    /**
     * A parse error stops the loop, keeping the promos read before the bad entry and dropping the
     * rest; missing fields become empty strings through optString.
     */
    private static List<PromoInfo> readPromos(String json) {
        List<PromoInfo> promos = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject p = array.getJSONObject(i);
                promos.add(new PromoInfo(p.optString("name"), p.optString("link"), p.optString("icon"), p.optString("button")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return promos;
    }

    public static PromoInfo getPromo() {
        // Returns null when there are no promos, so callers must check before use.
        if (ActivityTracker.globalPromos == null || ActivityTracker.globalPromos.isEmpty()) {
            return null;
        }
        return ActivityTracker.globalPromos.get(random.nextInt(ActivityTracker.globalPromos.size()));
    }

    public static int randomInt(int min, int max) {
        // Both bounds are inclusive: randomInt(1, 3) returns 1, 2 or 3. max must be at least min,
        // because nextInt rejects a bound of 0 or less.
        return min + random.nextInt(max - min + 1);
    }

    public static String getShareText(Context context) {
        return AppPrefs.getInstance(context).getString("SHARE_TEXT", context.getString(R.string.share_text));
    }

    public static String getAppShareUrl(Context context) {
        // The result reads "<app name>: <url>", where the URL comes from the stored GPLUS_URL or
        // else the resource default.
        return getAppName(context) + ": " + AppPrefs.getInstance(context).getString("GPLUS_URL", context.getString(R.string.apphttp_url));
    }

    public static String getMoreAppsLink(Context context) {
        return AppPrefs.getInstance(context).getString("MORE_APPS_LINK", context.getString(R.string.more_apps_link));
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static void openLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void shareOnGooglePlus(Activity activity, File image) {
        Intent share = new Intent(Intent.ACTION_SEND);
        // Without an image the share is plain text; with one, the file is attached as a stream and
        // the type widens to any image.
        share.setType(image == null ? "text/plain" : "image/*");
        share.putExtra(Intent.EXTRA_TEXT, getShareText(activity));
        if (image != null) {
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        }
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_bntext)));
    }

    public static void showMessage(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void showMessage(Context context, String message, int duration, int gravity) {
        Toast toast = Toast.makeText(context, message, duration);
        // The gravity is combined with horizontal centring, so passing Gravity.TOP gives a toast
        // centred along the top edge.
        toast.setGravity(gravity | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    public static void runAfterLayout(View view, Runnable action) {
        // The action is queued on the view's message queue and runs later, not during this call.
        view.post(action);
    }

    public static int dpToPx(int dp) {
        // Uses the application's display metrics; for example, 16 dp at density 2.0 gives 32 px,
        // and the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                GlobalApplication.getAppContext().getResources().getDisplayMetrics());
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    public static boolean isHtml(String text) {
        // Text counts as HTML when a "<" is followed by a letter or a slash, across line breaks
        // because of (?s); "<br>" and "</p>" match, "a < b" does not.
        return text != null && text.matches("(?s).*<[a-zA-Z/][^>]*>.*");
    }

    public static String formatText(String text, boolean bold) {
        return bold ? "<b>" + text + "</b>" : text;
    }

    /** A page marked "&show-ad&" gets the banner on top. */
    public static boolean shouldShowBanner(String content) {
        return content != null && content.contains("&show-ad&");
    }

    /** The screen that opens a record: the video screens for video keys, else the detail pages. */
    public static Class<?> getScreenForKey(String key) {
        // The checks run in order, so a "tube-" prefix wins even if the key also holds one of the
        // markers below; null goes to the detail screen.
        if (key != null && key.startsWith("tube-")) {
            return YoutubeWebViewActivity.class;
        }
        if (key != null && (key.contains("fbvid") || key.contains("tubevid") || key.contains("nativevid"))) {
            return ViewPlayerActivity.class;
        }
        return DetailActivity.class;
    }

    public static void ensureUserId(Context context) {
        // A random UUID is stored only when none exists, so the id stays the same across later
        // calls.
        if (AppPrefs.getInstance(context).getString("USER_UNIQUE_ID").length() == 0) {
            AppPrefs.getInstance(context).put("USER_UNIQUE_ID", UUID.randomUUID().toString());
        }
    }

    public static long getSessionStamp() {
        return System.currentTimeMillis();
    }

    public static String getStorageDir(String folder) {
        return new File(GlobalApplication.getAppContext().getExternalFilesDir(null), folder).getAbsolutePath();
    }

    public static boolean createFolder(String folder) {
        // mkdirs also returns false when the folder already exists, so false alone does not mean
        // the folder is missing.
        return new File(getStorageDir(folder)).mkdirs();
    }

    public static List<String> getInstalledPackages(Context context, boolean includeSystem) {
        List<String> names = new ArrayList<>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            // A set FLAG_SYSTEM bit marks a system app, which is skipped unless includeSystem is
            // true.
            if (includeSystem || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                names.add(info.packageName);
            }
        }
        return names;
    }

    /** A daily alarm at hour:minute whose receiver shows the local notification. */
    public static void scheduleLocalNotification(Context context, int hour, int minute) {
        // At 10:00, asking for 09:30 gives today's 09:30, which is already past, so the first
        // alarm moves to tomorrow; asking for 11:00 fires today. Milliseconds are kept from the
        // current time.
        Calendar when = Calendar.getInstance();
        when.set(Calendar.HOUR_OF_DAY, hour);
        when.set(Calendar.MINUTE, minute);
        when.set(Calendar.SECOND, 0);
        if (when.getTimeInMillis() <= System.currentTimeMillis()) {
            when.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent, so a new call
        // replaces the existing alarm instead of adding a second one.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, new Intent(context, LocalNotificationReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending);
    }
}
