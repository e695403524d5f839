/*
 * Runs the app's main menu screen: it starts the social and analytics SDKs, asks for storage
 * permissions, and only after they are granted wires up the menu buttons, content sync, promos and
 * ads. The flow is onCreate, then initSdks and setupSocial, then either an immediate
 * initAfterPermissions or a permission request whose result calls it. Screen size, ad counters,
 * promo lists and the current activity are shared with the rest of the app through static fields
 * on this class and on ActivityTracker. A local broadcast receiver listens for sync status and
 * shows a progress dialog or reloads promos and ad settings. The back button is replaced by exit
 * dialogs that decide whether the activity finishes.
 */
package com.lanrovex;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.notifications.NotificationsManager;
import com.facebook.share.widget.LikeView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusOneButton;
import com.google.firebase.messaging.FirebaseMessaging;
import com.greenzonetech.height_increase_tips.R;
import com.lanrovex.db.AppDatabaseHelper;
import com.lanrovex.utils.ActivityDecorator;
import com.lanrovex.utils.ActivityTracker;
import com.lanrovex.utils.ActivityUtils;
import com.lanrovex.utils.AdCallback;
import com.lanrovex.utils.AppPrefs;
import com.lanrovex.utils.PermissionChecker;
import com.lanrovex.utils.PromoInfo;
import com.lanrovex.utils.ResultCallback;
import com.lanrovex.utils.ShareHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class MenuActivity extends FragmentActivity {
    /**
     * Screen metrics are written once in onCreate and read statically elsewhere, for example by
     * loadAdBanner to work out the free space below the menu.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static float screenDensity;
    /**
     * Storage permissions that must all be granted before initAfterPermissions runs; the list is
     * filled once in the static block below.
     */
    private static final List<String> VIDEO_PERMISSIONS = new ArrayList<>();
    /**
     * Request code passed to requestPermissions in onCreate; onRequestPermissionsResult acts only
     * on results carrying this code.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 111;

    static {
        // Write comes before read, so when both are missing they are requested in this order.
        VIDEO_PERMISSIONS.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VIDEO_PERMISSIONS.add(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Registered in initAfterPermissions and unregistered in onDestroy; it stays null if
     * permissions were never granted, which is why onDestroy checks it.
     */
    StatusReceiver statusReceiver;
    /**
     * Holds at most one dialog at a time; showProgress and hideProgress dismiss it and reset it to
     * null.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Created in setupSocial during onCreate; the ad methods and the pause, resume and destroy
     * callbacks all rely on it being set by then.
     */
    private ActivityDecorator decorator;
    private GoogleApiClient googleApiClient;
    private PlusOneButton plusOneButton;
    private CallbackManager callbackManager;
    /**
     * Replaced by a new ImageView each time loadAdBanner falls back to the offline icon.
     */
    private ImageView adImageView;
    private static final String TAG = MenuActivity.class.getSimpleName();

    /**
     * Dismisses any dialog already showing before creating a new one, so repeated calls, such as
     * several "started" broadcasts, never stack dialogs.
     */
    public void showProgress(String message, boolean isCancelable) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(isCancelable);
        progressDialog.show();
    }

    /**
     * Safe to call repeatedly: after the first call the field is null and later calls do nothing.
     */
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS:
                if (grantResults.length > 0) {
                    for (int x = 0; x < grantResults.length; x++) {
                        if (grantResults[x] != PackageManager.PERMISSION_GRANTED) {
                            finish();
                            return;
                        }
                    }
                    // Reached only after the loop has found every result equal to
                    // PERMISSION_GRANTED.
                    initAfterPermissions();
                } else {
                    Toast.makeText(this, "Required permissions are not granted", Toast.LENGTH_LONG).show();
                    finish();
                }

                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the intent that just
        // arrived rather than the one that launched the activity.
        setIntent(intent);
        NotificationsManager.presentCardFromNotification(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Facebook callback manager so that the login callback registered
        // in initSdks and the like flow started from likeusbtn receive their outcomes.
        // callbackManager is created in initSdks, which runs during onCreate, so it is set before
        // any result arrives.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        NotificationsManager.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added, so this has to precede
        // initSdks, which calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initSdks();
        // setupSocial looks up views with findViewById, so it must run after initSdks has set the
        // content view.
        setupSocial();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        MenuActivity.screenWidth = metrics.widthPixels;
        MenuActivity.screenHeight = metrics.heightPixels;
        // ydpi is the physical vertical dots per inch, not the density scale factor.
        MenuActivity.screenDensity = metrics.ydpi;
        // Builds the list of permissions still missing. For example, if read is already granted
        // and write is not, only write is requested.
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : VIDEO_PERMISSIONS) {
            if (!PermissionChecker.hasPermission(this, p)) {
                listPermissionsNeeded.add(p);
            }
        }
        // When nothing is missing, setup continues straight away without showing a permission
        // dialog.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
        } else {
            initAfterPermissions();
        }
    }

    /**
     * Also sets the content view and the shared screen metrics, so onCreate must call it before
     * anything that touches views.
     */
    public void initSdks() {

        // Must exist before registerCallback below and before onActivityResult forwards results to
        // it.
        callbackManager = CallbackManager.Factory.create();
        // Initialize the Facebook SDK and the events logger
        FacebookSdk.sdkInitialize(getApplicationContext());
        ActivityTracker.eventsLogger = AppEventsLogger.newLogger(this);
        // Log the app open when it was started from a push notification
        Intent appLinkIntent = getIntent();
        // The action and the "push" extra bundle are passed together to the logger, so a
        // push-opened launch is recorded with its payload.
        String appLinkAction = appLinkIntent.getAction();

        Bundle notificationData = appLinkIntent.getBundleExtra("push");
        if (notificationData != null) {
            ActivityTracker.eventsLogger.logPushNotificationOpen(notificationData, appLinkAction);
        }
        NotificationsManager.presentCardFromNotification(this);
        setContentView(R.layout.menu_screen);
        // The client is connected in onStart and disconnected in onStop, around the App Indexing
        // view action.
        googleApiClient = new GoogleApiClient.Builder(this)
                // Request access only to the App Indexing API
                .addApi(AppIndex.API)
                .build();
        ActivityTracker.screenWidth = getResources().getDisplayMetrics().widthPixels;
        ActivityTracker.screenHeight = getResources().getDisplayMetrics().heightPixels;
        ActivityTracker.screenDensity = getResources().getDisplayMetrics().ydpi;
        // A successful login result is cast to LoginResult and handed to handleLoginResult. Cancel
        // and error produce no visible reaction.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object o) {
                handleLoginResult((LoginResult) o);
            }

            public void handleLoginResult(final LoginResult loginResult) {

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {

            }
        });
    }

    /**
     * Must run after setContentView, because it looks up the +1 button and the like view.
     */
    public void setupSocial() {
        decorator = new ActivityDecorator(this);
        plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
        // The page link is the web base string followed by the page id, both from resources.
        String facebookPageUrl = getString(R.string.fbweb_pagelink) + getString(R.string.fb_pageid);
        // The like view is shown only when the app id resource is non-empty and is not just the
        // literal text "facebook_app_id"; otherwise it keeps its layout visibility.
        if (getString(R.string.facebook_app_id).length() > 0 && !getString(R.string.facebook_app_id).equalsIgnoreCase("facebook_app_id"))

        {
            LikeView likeView = (LikeView) findViewById(R.id.like_view);
            likeView.setVisibility(View.VISIBLE);
            likeView.setLikeViewStyle(LikeView.Style.BUTTON);
            likeView.setObjectIdAndType(
                    facebookPageUrl,
                    LikeView.ObjectType.PAGE);
            likeView.setOnErrorListener(new LikeView.OnErrorListener() {
                @Override
                public void onError(FacebookException error) {

                }
            });
        }
        // The current hour and minute are read when the menu is created and passed to the local
        // notification scheduler.
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        try {
            // Scheduling happens only when the resource says "yes" in any letter case. Any
            // exception from scheduling is swallowed, so it never blocks the menu.
            if (getString(R.string.allow_local_notification).equalsIgnoreCase("yes")) {
                ActivityUtils.scheduleLocalNotification(this, hour, min);
            }
        } catch (Exception e) {

        }


    }

    /**
     * Runs only once all storage permissions are held. It sets up the user id, ad counters,
     * session data, the database, the status receiver, topic subscriptions or content updates,
     * button listeners, and finally the promo or banner area.
     */
    public void initAfterPermissions() {
        ActivityUtils.ensureUserId(this);
        // ensureUserId runs first so the id can be read here; an empty id is not passed to the
        // events logger.
        String uniqueid = AppPrefs.getInstance(this).getString("USER_UNIQUE_ID");
        if (uniqueid.length() > 0) {
            AppEventsLogger.setUserID(uniqueid);
        }
        try {
            // A non-numeric resource value falls back to 2. With "3", both the frequency and the
            // starting countdown become 3.
            ActivityTracker.fullscreenAdFrequency = Integer.parseInt(getString(R.string.fullscreenad_frequency));
        } catch (Exception e) {
            ActivityTracker.fullscreenAdFrequency = 2;
        }
        ActivityTracker.fullscreenAdCountdown = ActivityTracker.fullscreenAdFrequency;
        AppPrefs.getInstance(this).increment("NEW_SESSION");
        // Defaults to 5 when the preference has never been stored.
        ActivityTracker.globalEventCount = AppPrefs.getInstance(this).getIntOrDefault("GLOBAL_EVENT_COUNT", 5);
        ActivityTracker.sessionStamp = ActivityUtils.getSessionStamp();
        AppDatabaseHelper.getInstance(this);
        // The receiver is registered with LocalBroadcastManager, so it only receives broadcasts
        // sent inside this app process; see StatusReceiver for the status values.
        IntentFilter filter = new IntentFilter("com.greenzonetech.height_increase_tips.BROADCAST");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        statusReceiver = new StatusReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, filter);
        // While the sync-done flag is false, the app subscribes to topics and requests a full
        // content sync. After that flag is set, it only requests an update.
        if (!AppPrefs.getInstance(this).getBoolean("SYNC_DONEmy_appdb")) {
            try {
                // Topics come from one resource string split on "-". For example "news-tips" gives
                // the topics "news" and "tips".
                String[] targeted_topic = getResources().getString(R.string.targeted_topics).split("-");
                for (int i = 0; i < targeted_topic.length; i++) {
                    FirebaseMessaging.getInstance().subscribeToTopic(targeted_topic[i]);
                }

                TimeZone tz = TimeZone.getDefault();
                // Topic names may not contain "/", so "Asia/Kolkata" becomes "Asia_Kolkata".
                String tzId = tz.getID().replace("/", "_");
                FirebaseMessaging.getInstance().subscribeToTopic(tzId);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Kept outside the try block, so the package-name topic and the sync request still
            // happen even if splitting the topics or reading the time zone throws.
            FirebaseMessaging.getInstance().subscribeToTopic(getApplicationContext().getPackageName());
            ActivityUtils.requestContentSync(this);
        } else {
            ActivityUtils.requestContentUpdate(this);
        }


        findViewById(R.id.startBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored category and sets the parent id to 0 before opening
                // CategoryActivity, so browsing always starts from the top level.
                AppPrefs.getInstance(MenuActivity.this).setCurrentCategory(null);
                AppPrefs.getInstance(MenuActivity.this).setCurrentParentId(0L);
                startActivity(new Intent(MenuActivity.this, CategoryActivity.class));
            }
        });
        findViewById(R.id.sharebtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String sharingText = ActivityUtils.getShareText(MenuActivity.this);
                    ShareHelper.shareText(MenuActivity.this, sharingText);
                } catch (Exception e) {

                }
            }
        });
        findViewById(R.id.newcontentbtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when offline; when online, it fetches the server config and then
                // requests a sync.
                if (ActivityUtils.isOnline(MenuActivity.this)) {
                    ActivityUtils.fetchServerConfig(MenuActivity.this);
                    ActivityUtils.requestContentSync(MenuActivity.this);

                }
            }
        });
        findViewById(R.id.moreAppsBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    ActivityUtils.openLink(MenuActivity.this, ActivityUtils.getMoreAppsLink(MenuActivity.this));
                } catch (Exception e) {

                }
            }
        });
        findViewById(R.id.rateusbtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before the link is opened, so it stays set even if opening
                // the store page throws.
                AppPrefs.getInstance(MenuActivity.this).putBoolean("USER_RATE_GIVEN", true);
                try {
                    // The market URL resource is a format string that receives the package name.
                    ActivityUtils.openLink(MenuActivity.this, String.format(MenuActivity.this.getString(R.string.appirator_market_url), getApplicationContext().getPackageName()));
                    ActivityTracker.eventsLogger.logEvent("USER_RATE_GIVEN", 1.0);
                } catch (Exception e) {

                }
            }
        });
        findViewById(R.id.likeusbtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.likePage(MenuActivity.this, callbackManager);
            }
        });
        findViewById(R.id.gplusbtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.shareOnGooglePlus(MenuActivity.this, null);
            }
        });
        ActivityUtils.getShareText(this);
        ActivityUtils.loadMoreApps(this);

        // When the shared promo list already has entries, a promo goes into the ad holder;
        // otherwise a banner is loaded.
        boolean promoinit = false;
        if (ActivityTracker.globalPromos.size() > 0) {
            promoinit = true;
        }

        if (promoinit) {
            showPromo(ActivityUtils.getPromo());

        } else {
            loadAdBanner();
        }
        ActivityUtils.fetchServerConfig(this);
        ActivityUtils.fetchServerConfig(this);
        // The folder name is a dot followed by the encoded package name; by filesystem convention,
        // a leading dot marks a hidden entry.
        ActivityUtils.createFolder("." + ActivityUtils.codec.encode(getApplicationContext().getPackageName()));
        // Runs showPromo again and loads ad settings from preferences; StatusReceiver repeats this
        // call when a sync ends.
        loadPromoAndConfig();
    }

    /**
     * The holder's size and contents are chosen only after the menu has been laid out, because its
     * measured height is 0 before layout.
     */
    public void loadAdBanner() {
        final LinearLayout adHolder = (LinearLayout) this.findViewById(R.id.adHolder);

        try {
            // Clears any previous promo or banner so that repeated calls do not stack views.
            adHolder.removeAllViews();
        } catch (Exception e) {

        }
        // Size the ad area to the space left below the menu once it has been laid out
        ActivityUtils.runAfterLayout(findViewById(R.id.menuHolder), new Runnable() {
            @Override
            public void run() {
                // freeSpace is the screen height minus the menu height. For example, 1920 minus
                // 1200 gives 720 px; if dpToPx(250) is 750 and dpToPx(100) is 300, the middle
                // branch is taken.
                int screenHeight = MenuActivity.screenHeight;
                int menuHeight = findViewById(R.id.menuHolder).getHeight();
                int freeSpace = screenHeight - menuHeight;

                // Tallest case: the holder is fixed at 250 dp and, when online, asks for a
                // MEDIUM_RECTANGLE banner.
                if (freeSpace >= ActivityUtils.dpToPx(250)) {
                    final LinearLayout adHolder = (LinearLayout) MenuActivity.this.findViewById(R.id.adHolder);
                    ViewGroup.LayoutParams params = adHolder.getLayoutParams();
                    params.height = ActivityUtils.dpToPx(250);
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    adHolder.setLayoutParams(params);
                    // When offline, the app icon is shown in place of an ad, with 30 dp padding on
                    // each side.
                    if (!ActivityUtils.isOnline(MenuActivity.this)) {
                        LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        adImageView = new ImageView(MenuActivity.this);
                        int padding = ActivityUtils.dpToPx(30);
                        adImageView.setPadding(padding, padding, padding, padding);
                        adImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        adHolder.addView(adImageView, plp);
                        adImageView.setImageResource(R.drawable.icon_top);
                    } else {
                        // The preferred source defaults to "admob". Any other stored value skips
                        // the banner request and fills the holder directly.
                        String preferredSource = AppPrefs.getInstance(MenuActivity.this).getString("DEFAULT_BANNER", "admob");
                        if (preferredSource.equalsIgnoreCase("admob")) {
                            decorator.loadAdmobBanner(findViewById(R.id.menuScreen), "MEDIUM_RECTANGLE", new AdCallback<Boolean>() {
                                @Override
                                public void onResult(Boolean done) {
                                    // The holder is filled only after the banner request reports
                                    // back through the callback.
                                    showAdLayout(adHolder, freeSpace);
                                }
                            });
                        } else {
                            showAdLayout(adHolder, freeSpace);
                        }
                    }
                } else if (freeSpace >= ActivityUtils.dpToPx(100)) {
                    final LinearLayout adHolder = (LinearLayout) MenuActivity.this.findViewById(R.id.adHolder);
                    ViewGroup.LayoutParams params = adHolder.getLayoutParams();
                    params.height = ActivityUtils.dpToPx(100);
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    adHolder.setLayoutParams(params);
                    if (!ActivityUtils.isOnline(MenuActivity.this)) {
                        LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        adImageView = new ImageView(MenuActivity.this);
                        int padding = ActivityUtils.dpToPx(20);
                        adImageView.setPadding(padding, padding, padding, padding);
                        adImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        params.height = ActivityUtils.dpToPx(100);
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        adHolder.addView(adImageView, plp);
                        adImageView.setImageResource(R.drawable.icon_top);
                    } else {
                        String preferredSource = AppPrefs.getInstance(MenuActivity.this).getString("DEFAULT_BANNER", "admob");
                        if (preferredSource.equalsIgnoreCase("admob")) {
                            decorator.loadAdmobBanner(findViewById(R.id.menuScreen), "LARGE_BANNER", new AdCallback<Boolean>() {
                                @Override
                                public void onResult(Boolean done) {
                                    showAdLayout(adHolder, freeSpace);
                                }
                            });
                        } else {
                            showAdLayout(adHolder, freeSpace);
                        }
                    }
                } else {
                    final LinearLayout adHolder = (LinearLayout) MenuActivity.this.findViewById(R.id.adHolder);

                    if (!ActivityUtils.isOnline(MenuActivity.this)) {
                        LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        adImageView = new ImageView(MenuActivity.this);
                        int padding = ActivityUtils.dpToPx(10);
                        adImageView.setPadding(padding, padding, padding, padding);
                        adImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        adHolder.addView(adImageView, plp);
                        adImageView.setImageResource(R.drawable.icon_top);
                    } else {
                        decorator.showBanner(findViewById(R.id.menuScreen));
                    }
                }
            }
        });
    }

    /**
     * A null promo falls back to a banner. A non-null promo while offline leaves the holder
     * unchanged.
     */
    public void showPromo(final PromoInfo promo) {
        if (promo == null) {
            loadAdBanner();
        } else if (ActivityUtils.isOnline(this)) {
            LinearLayout adHolder = (LinearLayout) MenuActivity.this.findViewById(R.id.adHolder);

            try {
                adHolder.removeAllViews();
            } catch (Exception e) {

            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Inflated without a parent, so the layout params given to addView decide its size in
            // the holder.
            View promoView = LayoutInflater.from(MenuActivity.this).inflate(R.layout.global_promo, null);
            adHolder.addView(promoView, lp);

            adHolder.setGravity(Gravity.CENTER);

            final ImageView appIcon = (ImageView) adHolder.findViewById(R.id.app_icon);
            final TextView appName = (TextView) adHolder.findViewById(R.id.app_name);
            final TextView download = (TextView) adHolder.findViewById(R.id.download);
            final ProgressBar progressBar = (ProgressBar) adHolder.findViewById(R.id.progress_bar);
            final LinearLayout promoteLayout = (LinearLayout) adHolder.findViewById(R.id.promote_layout);
            final TextView promoteText = (TextView) adHolder.findViewById(R.id.btn_promote);
            // Any exception while filling the promo stops the rest of this block, which can leave
            // click listeners unattached.
            try {
                if (promo.getName().length() > 0) {
                    appName.setText(promo.getName());
                }
                if (promo.getButtonText().length() > 0) {
                    download.setText(promo.getButtonText());
                }
                // An empty icon URL leaves the icon and progress bar as the layout sets them.
                // Otherwise the icon is cached in memory and on disk, decoded as RGB_565, and
                // drawn with a corner radius of 20.
                if (promo.getIconUrl().length() > 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(promo.getIconUrl(), appIcon, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(20)).build(),
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    // Each terminal state (failed, complete, cancelled) hides the
                                    // spinner, so it never stays visible after loading ends.
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.GONE);
                                    }

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }
                            });
                }
                // Links containing "http" get the "see details" label; other links keep the
                // layout's text.
                if (promo.getLink().contains("http")) {
                    promoteText.setText(getString(R.string.see_det));
                }
                // One listener is shared by the icon, name, download text and promote area, so a
                // tap on any of them logs the click and opens the link.
                final OnClickListener ocl = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Logging is wrapped separately so that a logger failure never stops
                            // the link from opening.
                            Bundle bb = new Bundle();
                            bb.putString("user_clicked_for", promo.getLink());
                            bb.putString("user_clicked_status", "has_internet");
                            ActivityTracker.eventsLogger.logEvent("user_clicked_record", 1.0, bb);
                        } catch (Exception e) {

                        }
                        Uri uri = Uri.parse(promo.getLink());
                        Intent in = new Intent(Intent.ACTION_VIEW, uri);
                        // The link opens in a new task that clears any existing task for the
                        // target.
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(in);

                    }
                };

                appIcon.setOnClickListener(ocl);
                appName.setOnClickListener(ocl);
                download.setOnClickListener(ocl);
                promoteLayout.setOnClickListener(ocl);

            } catch (Exception e) {

            }
        }
    }

    /**
     * Called at the end of initAfterPermissions and again from StatusReceiver when a sync
     * finishes, so the promo and the ad ids are reloaded with fresh preferences.
     */
    public void loadPromoAndConfig() {
        showPromo(ActivityUtils.getPromo());
        ActivityTracker.devFbBannerId = AppPrefs.getInstance(this).getString("DEV_FB_BANNER_ID");
        ActivityTracker.devAdmobBannerId = AppPrefs.getInstance(this).getString("DEV_ADMOB_BANNER_ID");
        ActivityTracker.devFbInterstitialId = AppPrefs.getInstance(this).getString("DEV_FB_INTERSTITIAL_ID");
        ActivityTracker.devAdmobInterstitialId = AppPrefs.getInstance(this).getString("DEV_ADMOB_INTERSTITIAL_ID");
        ActivityTracker.devFbNativeAdId = AppPrefs.getInstance(this).getString("DEV_FB_NATIVE_AD_ID");
        ActivityTracker.devAdmobNativeId = AppPrefs.getInstance(this).getString("DEV_ADMOB_NATIVE_ID");
        ActivityTracker.showStatusPubDev = AppPrefs.getInstance(this).getString("SHOW_STATUS_PUBDEV", "pub");

        // The split counts are loaded only when the stored status is 200 or 300; otherwise the
        // ActivityTracker values stay as they were.
        if (AppPrefs.getInstance(this).getInt("KEY_PUB_STATUS") == 200 || AppPrefs.getInstance(this).getInt("KEY_PUB_STATUS") == 300) {

            ActivityTracker.pubDevBannerCount = AppPrefs.getInstance(this).getIntOrDefault("KEY_PUB_DEV_BANNER_COUNT", 10);
            ActivityTracker.pubBannerGet = AppPrefs.getInstance(this).getIntOrDefault("KEY_PUB_BANNER_GET", 6);
            // The dev share is the total minus the pub share. With the defaults, 10 minus 6 gives
            // 4 banners, and 6 minus 3 gives 3 interstitials and 3 native ads.
            ActivityTracker.devBannerGet = ActivityTracker.pubDevBannerCount - ActivityTracker.pubBannerGet;

            ActivityTracker.pubDevInterstitialCount = AppPrefs.getInstance(this).getIntOrDefault("KEY_PUB_DEV_INTERSTITIAL_COUNT", 6);
            ActivityTracker.pubInterstitialGet = AppPrefs.getInstance(this).getIntOrDefault("KEY_PUB_INTERSTITIAL_GET", 3);
            ActivityTracker.devInterstitialGet = ActivityTracker.pubDevInterstitialCount - ActivityTracker.pubInterstitialGet;

            ActivityTracker.pubDevNativeCount = AppPrefs.getInstance(this).getIntOrDefault("KEY_PUB_DEV_NATIVE_COUNT", 6);
            ActivityTracker.pubNativeGet = AppPrefs.getInstance(this).getIntOrDefault("KEY_PUB_NATIVE_GET", 3);
            ActivityTracker.devNativeGet = ActivityTracker.pubDevNativeCount - ActivityTracker.pubNativeGet;

            // Backup
            ActivityTracker.pubDevBannerCountBackup = ActivityTracker.pubDevBannerCount;
            ActivityTracker.pubBannerGetBackup = ActivityTracker.pubBannerGet;
            ActivityTracker.devBannerGetBackup = ActivityTracker.devBannerGet;
            ActivityTracker.pubDevInterstitialCountBackup = ActivityTracker.pubDevInterstitialCount;
            ActivityTracker.pubInterstitialGetBackup = ActivityTracker.pubInterstitialGet;
            ActivityTracker.devInterstitialGetBackup = ActivityTracker.devInterstitialGet;
            ActivityTracker.pubDevNativeCountBackup = ActivityTracker.pubDevNativeCount;
            ActivityTracker.pubNativeGetBackup = ActivityTracker.pubNativeGet;
            ActivityTracker.devNativeGetBackup = ActivityTracker.devNativeGet;
        }
        LinearLayout mainholder = (LinearLayout) findViewById(R.id.moreappsholderholder);
        // Fills the more-apps area with up to 4 items, using the promo item layout.
        decorator.showMoreApps(mainholder, R.layout.promo_itemlayout, 4, true);

    }

    /**
     * Filling the holder is delegated entirely to the decorator.
     */
    private void showAdLayout(LinearLayout adHolder, int freeSpace) {
        decorator.fillAdHolder(adHolder);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityUtils.onActivityStart(this);
        googleApiClient.connect();
        // Report the main page view to App Indexing
        Action viewAction =
                Action.newAction(
                        "http://schema.org/ViewAction",
                        "Main Page",
                        Uri.parse("http://" + getString(R.string.domain_name) + getString(R.string.domain_path)),
                        Uri.parse("android-app://" + getApplicationContext().getPackageName() + "/http/" + getString(R.string.domain_name) + getString(R.string.domain_path)));

        AppIndex.AppIndexApi.start(googleApiClient, viewAction);


    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityUtils.onActivityStop(this);
        Action viewAction =
                Action.newAction(
                        "http://schema.org/ViewAction",
                        "Main Page",
                        Uri.parse("http://" + getString(R.string.domain_name) + getString(R.string.domain_path)),
                        Uri.parse("android-app://" + getApplicationContext().getPackageName() + "/http/" + getString(R.string.domain_name) + getString(R.string.domain_path)));
        AppIndex.AppIndexApi.end(googleApiClient, viewAction);

        googleApiClient.disconnect();
    }

    /**
     * When online and more than one exit promo exists, the exit-apps dialog is shown. With exactly
     * one, a random index from 0 to 0 picks that promo. A null list makes get throw, and the catch
     * falls back to the plain exit dialog. When offline, the plain exit dialog is always used.
     */
    public void handleBackExit() {
        boolean directexit = true;
        if (ActivityUtils.isOnline(this)) {
            ActivityUtils.loadMoreApps(this);

            if (ActivityTracker.exitPromos != null && ActivityTracker.exitPromos.size() > 1) {
                directexit = false;

                ShareHelper.showExitAppsDialog(this, new ResultCallback<String>() {
                    @Override
                    public void onResult(String result, String... strings) {
                        // Only the answer "yes", in any letter case, finishes the activity; a
                        // null, empty or other answer keeps the menu open.
                        if (result != null && result.length() > 0) {
                            if (result.equalsIgnoreCase("yes")) {
                                finish();
                            }
                        }

                    }
                });

            } else {

                try {
                    ShareHelper.showExitPromoDialog(this, ActivityTracker.exitPromos.get(ActivityUtils.randomInt(0, ActivityTracker.exitPromos.size() - 1)), new ResultCallback<String>() {
                        @Override
                        public void onResult(String result, String... strings) {
                            if (result != null && result.length() > 0) {
                                if (result.equalsIgnoreCase("yes")) {
                                    finish();
                                }
                            }

                        }
                    });
                    directexit = false;
                } catch (Exception e) {
                    directexit = true;
                }
            }

        }
        if (directexit) {

            // "yes" finishes the activity. "rate" opens the store app page, and if no app handles
            // market links, it opens the web store page instead.
            ShareHelper.showExitDialog(this, new ResultCallback<String>() {
                @Override
                public void onResult(String result, String... strings) {
                    if (result != null && result.length() > 0) {
                        if (result.equalsIgnoreCase("yes")) {
                            finish();
                        } else if (result.equalsIgnoreCase("rate")) {
                            final String appPackageName = getApplicationContext().getPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }

                        }
                    }

                }
            });

        }
    }

    @Override
    public void onBackPressed() {
        handleBackExit();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
    }

    @Override
    protected void onDestroy() {
        if (statusReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
            statusReceiver = null;
        }
        hideProgress();
        // Failures while closing the database are ignored, so the decorator and lifecycle cleanup
        // below still run.
        try {
            AppDatabaseHelper.getInstance(this).closeDatabase();
        } catch (Exception e) {

        }
        decorator.destroy();
        ActivityUtils.onActivityDestroy(this);

        super.onDestroy();

    }

    @Override
    public void onPause() {
        ActivityTracker.currentActivity = null;
        decorator.pause();
        ActivityUtils.onActivityPause(this);
        super.onPause();

    }

    @Override
    public void onResume() {
        ActivityTracker.currentActivity = this;

        try {
            TimeZone tz = TimeZone.getDefault();
            Bundle bb = new Bundle();
            bb.putString("user_timezone_display_name", "" + tz.getDisplayName());
            bb.putString("user_timezone_id", "" + tz.getID());
            ActivityTracker.eventsLogger.logEvent("user_timezone", bb);
        } catch (Exception e) {

        }
        plusOneButton.initialize("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName(), 0);
        ActivityUtils.setForeground(this, true);
        ActivityUtils.onActivityResume(this);
        decorator.resume();
        super.onResume();
    }


    /**
     * Reacts to the in-app status broadcast: 0 shows a cancelable "checking" dialog, 4 and 5 hide
     * it and reload promos and ad settings, and any other value is ignored.
     */
    private class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without the status extra reads as 4, so it is treated like a finished
            // sync.
            int status = intent.getIntExtra("com.greenzonetech.height_increase_tips.STATUS", 4);

            switch (status) {
                case 4:
                    hideProgress();
                    loadPromoAndConfig();
                    break;
                case 5:
                    hideProgress();
                    loadPromoAndConfig();
                    break;
                case 0:
                    Log.e("ASAS", "STATE_ACTION_STARTED");
                    showProgress(MenuActivity.this.getResources().getString(R.string.checkingnew), true);
                    break;

            }

        }
    }

}
