/*
 * Builds a whole HTML page on each load and hands it to the WebView, so the Java side keeps only
 * its options and the listener. Both page variants define a JavaScript object named player with
 * play, pause, stop and volume; the Java controls call it by evaluating script. Both pages report
 * back through the PlayerBridge object added in init. Those callbacks arrive on a WebView
 * background thread, and Bridge re-posts them to the view's thread before calling the listener.
 * The type and options must be set before load, because they are read only while the page is
 * built.
 */
package com.lanrovex.utils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Web video player: an HTML5 video element, or the YouTube iframe player for "tubevid" (given the video id), whose
 * page reports its state through a JavaScript bridge to the listener.
 */
public class FacebookPlayer extends WebView {

    public interface FacebookPlayerListener {
        void onReady();

        void onError();

        void onPlaying();

        void onEnded();

        void onBuffering();

        void onStopped();
    }

    /**
     * Empty rather than null, so the equalsIgnoreCase checks in load need no null test.
     */
    private String type = "";
    private boolean autoPlay;
    private boolean showCaptions;
    private boolean showText;
    private FacebookPlayerListener listener;

    public FacebookPlayer(Context context) {
        super(context);
        init();
    }

    public FacebookPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        // Every control and callback relies on JavaScript and the bridge; lifting the user-gesture
        // requirement lets the autoplay option start playback.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        setWebChromeClient(new WebChromeClient());
        addJavascriptInterface(new Bridge(), "PlayerBridge");
    }

    public void setType(String type) {
        this.type = type == null ? "" : type;
    }

    public String getType() {
        return type;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setShowCaptions(boolean showCaptions) {
        this.showCaptions = showCaptions;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    public void setFacebookPlayerListener(FacebookPlayerListener listener) {
        this.listener = listener;
    }

    /** For "fbvid" first is the app id and second the video URL; otherwise first is the video URL. */
    public void load(String first, String second) {
        // For example, type "fbvid" with (appId, videoUrl) plays videoUrl in a video element,
        // while type "tubevid" with (videoId, null) builds an embed URL from videoId.
        String url = "fbvid".equalsIgnoreCase(type) ? second : first;
        String body;
        if ("tubevid".equalsIgnoreCase(type)) {
            // Each option becomes a 0 or 1 query value; with autoPlay on and the others off, the
            // tail reads "&autoplay=1&cc_load_policy=0&showinfo=0".
            String src = "https://www.youtube.com/embed/" + escape(url) + "?enablejsapi=1&playsinline=1"
                    + "&autoplay=" + (autoPlay ? 1 : 0)
                    + "&cc_load_policy=" + (showCaptions ? 1 : 0)
                    + "&showinfo=" + (showText ? 1 : 0);
            // The YouTube volume runs from 0 to 100, so the shared step d is multiplied by 100 and
            // then clamped: 95 plus 0.1 times 100 gives 100. Player states 1, 0 and 3 map to
            // playing, ended and buffering, and other states send nothing.
            body = "<iframe id='yt' width='100%' height='100%' frameborder='0' allow='autoplay' src='" + src + "'></iframe>"
                    + "<script>var yt=null;"
                    + "var player={play:function(){yt.playVideo();},pause:function(){yt.pauseVideo();},"
                    + "stop:function(){yt.stopVideo();},"
                    + "volume:function(d){yt.setVolume(Math.max(0,Math.min(100,yt.getVolume()+d*100)));}};"
                    + "function onYouTubeIframeAPIReady(){yt=new YT.Player('yt',{events:{"
                    + "onReady:function(){PlayerBridge.onReady();},"
                    + "onError:function(){PlayerBridge.onError();},"
                    + "onStateChange:function(e){if(e.data==1)PlayerBridge.onPlaying();"
                    + "else if(e.data==0)PlayerBridge.onEnded();else if(e.data==3)PlayerBridge.onBuffering();}}});}"
                    + "</script>"
                    + "<script src='https://www.youtube.com/iframe_api' onerror='PlayerBridge.onError()'></script>";
        } else {
            // The ready flag lets onReady fire only on the first canplay event. Volume stays
            // within 0 to 1, so 0.95 plus 0.1 gives 1.
            body = "<video id='v' width='100%' height='100%' controls playsinline"
                    + (autoPlay ? " autoplay" : "") + " src='" + escape(url) + "'></video>"
                    + "<script>var v=document.getElementById('v'),ready=false;"
                    + "var player={play:function(){v.play();},pause:function(){v.pause();},"
                    + "stop:function(){v.pause();v.currentTime=0;},"
                    + "volume:function(d){v.volume=Math.max(0,Math.min(1,v.volume+d));}};"
                    + "v.addEventListener('canplay',function(){if(!ready){ready=true;PlayerBridge.onReady();}});"
                    + "v.addEventListener('error',function(){PlayerBridge.onError();});"
                    + "v.addEventListener('playing',function(){PlayerBridge.onPlaying();});"
                    + "v.addEventListener('ended',function(){PlayerBridge.onEnded();});"
                    + "v.addEventListener('waiting',function(){PlayerBridge.onBuffering();});"
                    + "</script>";
        }
        String html = "<!DOCTYPE html><html><head><meta name='viewport' content='width=device-width,initial-scale=1'>"
                + "<style>html,body{margin:0;height:100%;background:#000;overflow:hidden}</style></head><body>"
                + body + "</body></html>";
        // The generated page is loaded as data, with the https base URL as its origin.
        loadDataWithBaseURL("https://localhost/", html, "text/html", "UTF-8", null);
    }

    public void play() {
        evaluateJavascript("player.play();", null);
    }

    public void pause() {
        evaluateJavascript("player.pause();", null);
    }

    public void stop() {
        // onStopped is posted from Java right after the stop script is queued, because neither
        // page script sends it.
        evaluateJavascript("player.stop();", null);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStopped();
                }
            }
        });
    }

    public void volumeUp() {
        // A step of 0.1 moves the video element by a tenth of its 0 to 1 range, and the YouTube
        // player by 10 on its 0 to 100 range.
        evaluateJavascript("player.volume(0.1);", null);
    }

    public void volumeDown() {
        evaluateJavascript("player.volume(-0.1);", null);
    }

    /** Makes the player 16:9 at the screen's full width. */
    public void setAutoPlayerHeight(Activity activity) {
        // On a 1080-pixel-wide display this gives 1080 * 9 / 16 = 607 pixels, since integer
        // division drops the 0.5. The display width is used, not this view's width; when no layout
        // params exist yet, new ones get match-parent width.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width * 9 / 16);
        } else {
            params.height = width * 9 / 16;
        }
        setLayoutParams(params);
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        // Ampersands are replaced first so the entities added afterwards are not escaped twice;
        // for example, "a&b'c" becomes "a&amp;b&#39;c". Surrounding spaces are trimmed first.
        return text.trim().replace("&", "&amp;").replace("'", "&#39;").replace("\"", "&quot;")
                .replace("<", "&lt;").replace(">", "&gt;");
    }

    private class Bridge {
        @JavascriptInterface
        public void onReady() {
            report(0);
        }

        @JavascriptInterface
        public void onError() {
            report(1);
        }

        @JavascriptInterface
        public void onPlaying() {
            report(2);
        }

        @JavascriptInterface
        public void onEnded() {
            report(3);
        }

        @JavascriptInterface
        public void onBuffering() {
            report(4);
        }

        @JavascriptInterface
        public void onStopped() {
            report(5);
        }

        /**
         * The event codes pass only between the Bridge methods and the switch below, and any code
         * outside 0 to 4 counts as stopped. The listener is read when the posted task runs, so
         * clearing it before then drops the event.
         */
        private void report(final int event) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener == null) {
                        return;
                    }
                    switch (event) {
                        case 0: listener.onReady(); break;
                        case 1: listener.onError(); break;
                        case 2: listener.onPlaying(); break;
                        case 3: listener.onEnded(); break;
                        case 4: listener.onBuffering(); break;
                        default: listener.onStopped(); break;
                    }
                }
            });
        }
    }
}
