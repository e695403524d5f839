/*
 * Plays the YouTube video of the record that AppPrefs holds as current, in an embedded player
 * inside a WebView, and lets the user tap to show or hide the system bars. onCreate sets up a
 * FullscreenController, starts with the bars hidden, and toggles them on each tap. Shown bars hide
 * again after three seconds. It then strips the "tube-" marker from the record's descr, uses the
 * rest as the video id in an iframe page and loads that page into the WebView. The pause, resume
 * and destroy callbacks pass on to the WebView and keep ActivityTracker.currentActivity pointing
 * at this activity only while it is in the foreground.
 */
package com.lanrovex;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.facebook.notifications.NotificationsManager;
import com.greenzonetech.height_increase_tips.R;
import com.lanrovex.db.entities.ExtendedEventRecord;
import com.lanrovex.fullscreen.FullscreenController;
import com.lanrovex.utils.ActivityTracker;
import com.lanrovex.utils.AppPrefs;

/**
 * YouTube web view activity that plays the video of the selected collection
 */
public class YoutubeWebViewActivity extends AppCompatActivity {

    FullscreenController fullscreenController;
    private WebView webView;
    private ExtendedEventRecord currentCollection = null;


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NotificationsManager.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtubewebview);

        // Mode 2 with flags 0 means, on KitKat and later, that hiding also hides the navigation
        // bar but uses no immersive flag, since only mode 3 adds one. Each time the bars become
        // visible the listener arms a 3000 ms hide. A later show or hide cancels that pending hide
        // first.
        fullscreenController = new FullscreenController(this, 2, 0, new FullscreenController.FullscreenListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    fullscreenController.hideAfter(3000);
                }
            }
        });
        // Hiding first also clears any pending delayed hide, and the listener arms no timer for a
        // change to hidden.
        fullscreenController.hide();
        // Only ACTION_UP toggles, so a tap or drag counts once, when the finger lifts. Returning
        // false leaves the event unconsumed.
        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_UP:
                        if(fullscreenController.isVisible()) {
                            fullscreenController.hide();
                        }
                        else
                            fullscreenController.show();
                        break;
                }
                return false;
            }
        });


        // With no current record, or one whose descr is null, the WebView is found but never
        // loaded and stays blank.
        currentCollection =  AppPrefs.getInstance(this).getCurrentRecord();

        webView = (WebView) this.findViewById(R.id.mWebView);
        if (currentCollection != null && currentCollection.descr != null) {
            // For example, "tube-abc123" becomes "abc123". replace removes every "tube-" in the
            // string, not just the leading one.
            if (currentCollection.descr.startsWith("tube-")) {


                // This changes descr on the record returned by AppPrefs itself.
                currentCollection.descr = currentCollection.descr.replace("tube-", "");


            }
            // descr goes into the embed URL unescaped as the video id. autoplay=1 starts playback
            // on load, and fs=0 is passed to the player as well.
            String html = "<iframe class=\"youtube-player\" "
                    + "style=\"border: 0; width: 100%; height: 96%;"
                    + " padding:0px; margin:0px\" id=\"ytplayer\" type=\"text/html\" "
                    + "src=\"http://www.youtube.com/embed/"
                    + currentCollection.descr
                    + "?autoplay=1&fs=0\" frameborder=\"0\" >\n"
                    + "</iframe>\n";
            // The page is only the iframe, and the player inside it needs JavaScript, so script is
            // enabled before the data is loaded.
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setAppCacheEnabled(true);
            // Scale 0 leaves the initial zoom to the WebView. Overview mode together with the wide
            // viewport then fits the page to the screen width.
            webView.setInitialScale(0);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);

            // The HTML is passed as a string, not fetched from a URL, and the iframe then loads
            // the player.
            webView.loadData(html, "text/html", "UTF-8");

        }

    }

    @Override
    public void onDestroy() {
        // The field is cleared after destroy so the null checks in onPause and onResume skip the
        // released view. The view is destroyed before super.onDestroy.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }


        super.onDestroy();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onPause() {
        // Cleared on pause and set again in onResume, so currentActivity is this activity only
        // while it is in the foreground.
        ActivityTracker.currentActivity = null;

        if (webView != null)
            webView.onPause();
        super.onPause();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume() {

        ActivityTracker.currentActivity = this;
        if (webView != null)
            webView.onResume();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
