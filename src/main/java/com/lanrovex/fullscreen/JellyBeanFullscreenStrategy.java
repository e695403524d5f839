/*
 * Adds layout flags so content is laid out behind the bars, and hides the status bar with
 * SYSTEM_UI_FLAG_FULLSCREEN from mode 1 upward. The window fullscreen flag is no longer touched,
 * and the action bar is shown or hidden only in mode 0.
 */
package com.lanrovex.fullscreen;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.lanrovex.fullscreen.FullscreenController.FullscreenListener;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class JellyBeanFullscreenStrategy extends IcsFullscreenStrategy {

    JellyBeanFullscreenStrategy(Activity activity, int mode, int flags, FullscreenListener listener) {
        super(activity, mode, flags, listener);
    }

    @Override
    protected int showFlags() {
        // Example for mode 2: show gives LAYOUT_STABLE | LAYOUT_FULLSCREEN |
        // LAYOUT_HIDE_NAVIGATION, and hide adds LOW_PROFILE | HIDE_NAVIGATION | FULLSCREEN to
        // those same layout bits. Because the layout bits match, content does not shift when the
        // bars toggle.
        int flags = super.showFlags();
        if (mode >= 1) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (mode >= 2)
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        return flags;
    }

    @Override
    protected int hideFlags() {
        int flags = super.hideFlags();
        if (mode >= 1) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
            if (mode >= 2)
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        return flags;
    }

    @Override
    protected void showSystemUi() {
        // Only mode 0 touches the action bar; higher modes leave it as it is and just record the
        // state.
        if (mode == 0) {
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null)
                actionBar.show();
        }
        setVisible(true);
    }

    @Override
    protected void hideSystemUi() {
        if (mode == 0) {
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null)
                actionBar.hide();
        }
        setVisible(false);
    }
}
