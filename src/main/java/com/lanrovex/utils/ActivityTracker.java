package com.lanrovex.utils;

import android.app.Activity;

import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide state shared by the screens: the resumed activity, the screen size, the ad split
 * counters and ids, the promo lists and the event loggers.
 */
public class ActivityTracker {
    /** Category id of the Top entry; AppDatabaseHelper reads -100 as all collections by votes. */
    public static final long TOP_CATEGORY_ID = -100L;
    /** Category id of the Favourites entry; AppDatabaseHelper reads -200 as favourites only. */
    public static final long FAVORITES_CATEGORY_ID = -200L;

    /**
     * Set by each screen in onResume and cleared in onPause, so it is null while no screen is
     * resumed.
     */
    public static Activity currentActivity;

    public static int screenWidth;
    public static int screenHeight;
    public static float screenDensity;

    public static AppEventsLogger logger;
    public static AppEventsLogger eventsLogger;

    /**
     * The number of onNavigate calls between interstitials; the countdown starts at the same
     * value, so the first ad comes on the second screen.
     */
    public static int fullscreenAdFrequency = 2;
    public static int fullscreenAdCountdown = 2;
    public static int globalEventCount;
    public static long sessionStamp;

    /**
     * Replaced as a whole by ActivityUtils.loadMoreApps; it starts as an empty list so readers
     * never see null before that.
     */
    public static List<PromoInfo> globalPromos = new ArrayList<>();
    public static List<PromoInfo> exitPromos = new ArrayList<>();

    public static String devFbBannerId;
    public static String devAdmobBannerId;
    public static String devFbInterstitialId;
    public static String devAdmobInterstitialId;
    public static String devFbNativeAdId;
    public static String devAdmobNativeId;
    public static String showStatusPubDev;

    public static int pubDevBannerCount;
    public static int pubBannerGet;
    public static int devBannerGet;
    public static int pubDevInterstitialCount;
    public static int pubInterstitialGet;
    public static int devInterstitialGet;
    public static int pubDevNativeCount;
    public static int pubNativeGet;
    public static int devNativeGet;

    public static int pubDevBannerCountBackup;
    public static int pubBannerGetBackup;
    public static int devBannerGetBackup;
    public static int pubDevInterstitialCountBackup;
    public static int pubInterstitialGetBackup;
    public static int devInterstitialGetBackup;
    public static int pubDevNativeCountBackup;
    public static int pubNativeGetBackup;
    public static int devNativeGetBackup;
}
