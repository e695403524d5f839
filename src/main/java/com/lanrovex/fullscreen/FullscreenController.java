/*
 * Shows and hides the system bars of an activity through one FullscreenStrategy, picked once in
 * the constructor from the newest SDK level the device meets. Each show, hide or hideAfter first
 * cancels any pending delayed hide, so the most recent call wins. Delayed hides run on the main
 * looper. Each strategy keeps a visible flag, starting at true, and reports changes through the
 * optional listener. The controller passes mode and flags through unread, and the strategies
 * decide what each value means.
 */
package com.lanrovex.fullscreen;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

public final class FullscreenController {

    private static final String TAG = FullscreenController.class.getSimpleName();

    private final FullscreenStrategy impl;
    /**
     * Bound to the main looper, so hideRunnable runs on the UI thread whichever thread called
     * hideAfter.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = new HideRunnable();

    public FullscreenController(Activity activity, int mode, int flags) {
        this(activity, mode, flags, null);
    }

    public FullscreenController(Activity activity, int mode, int flags, FullscreenListener listener) {
        // The checks run from the highest level down, so a KitKat device gets
        // KitKatFullscreenStrategy even though it also meets every lower check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            impl = new KitKatFullscreenStrategy(activity, mode, flags, listener);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            impl = new JellyBeanFullscreenStrategy(activity, mode, flags, listener);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            impl = new IcsFullscreenStrategy(activity, mode, flags, listener);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            impl = new HoneycombFullscreenStrategy(activity, mode, flags, listener);
        } else {
            impl = new FlagFullscreenStrategy(activity, mode, flags, listener);
        }
    }

    public boolean isVisible() {
        return impl.isVisible();
    }

    public void show() {
        cancelPendingHide();
        impl.show();
    }

    public void hide() {
        cancelPendingHide();
        impl.hide();
    }

    /**
     * This replaces any earlier pending hide; for example, hideAfter(3000) followed by
     * hideAfter(1000) hides once, after 1000 ms.
     */
    public void hideAfter(long delayInMs) {
        cancelPendingHide();
        handler.postDelayed(hideRunnable, delayInMs);
    }

    private void cancelPendingHide() {
        handler.removeCallbacks(hideRunnable);
    }

    public interface FullscreenListener {
        public void onVisibilityChanged(boolean visible);
    }

    private class HideRunnable implements Runnable {

        @Override
        public void run() {
            // Calls the outer hide, which first removes this runnable's own callback; by now it is
            // already running, so nothing else is removed.
            hide();
        }

    }

    /**
     * Used below Honeycomb; it works only through window flags. With mode 0, show and hide do
     * nothing and visible stays true.
     */
    static class FlagFullscreenStrategy extends FullscreenStrategy {


        FlagFullscreenStrategy(Activity activity, int mode, int flags, FullscreenListener listener) {
            super(activity, mode, flags, listener);

            // flag bit 1: lay the window out over the status bar area
            if ((flags & 1) != 0)
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        @Override
        void show() {
            if (mode > 0) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setVisible(true);
            }
        }

        @Override
        void hide() {
            if (mode > 0) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setVisible(false);
            }
        }
    }

    abstract static class FullscreenStrategy {

        final Activity activity;
        final int mode;
        final int flags;

        /**
         * Starts as true because the bars are shown when the activity opens. It changes only
         * through setVisible.
         */
        boolean visible = true;

        final FullscreenListener listener;

        FullscreenStrategy(Activity activity, int mode, int flags, FullscreenListener listener) {
            this.activity = activity;
            this.mode = mode;
            this.flags = flags;
            this.listener = listener;
        }

        boolean isVisible() {
            return visible;
        }

        /**
         * The listener is called on every call, even when the value is unchanged.
         */
        void setVisible(boolean visible) {
            this.visible = visible;
            if (listener != null)
                listener.onVisibilityChanged(this.visible);
        }

        abstract void show();

        abstract void hide();
    }
}
