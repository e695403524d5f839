/*
 * Shows and hides the bars by setting system UI visibility flags on the decor view. The visible
 * state is not set in show or hide. It changes only when the system reports a change through
 * onSystemUiVisibilityChange, so bars the system reveals by itself are also tracked. Subclasses
 * change the behaviour by overriding showFlags, hideFlags, visibilityMask and the showSystemUi and
 * hideSystemUi hooks.
 */
package com.lanrovex.fullscreen;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.lanrovex.fullscreen.FullscreenController.FullscreenListener;
import com.lanrovex.fullscreen.FullscreenController.FullscreenStrategy;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class HoneycombFullscreenStrategy extends FullscreenStrategy implements View.OnSystemUiVisibilityChangeListener {
    final View decorView;

    HoneycombFullscreenStrategy(Activity activity, int mode, int flags, FullscreenListener listener) {
        super(activity, mode, flags, listener);

        decorView = activity.getWindow().getDecorView();
        // Registered at construction, so visibility changes are reported from the first show or
        // hide onward.
        decorView.setOnSystemUiVisibilityChangeListener(this);
    }

    @Override
    void show() {
        decorView.setSystemUiVisibility(showFlags());
    }

    @Override
    void hide() {
        decorView.setSystemUiVisibility(hideFlags());
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        // Bars count as visible only when no mask bit is set; for example, a report containing
        // STATUS_BAR_HIDDEN leads to hideSystemUi.
        boolean visible = (visibility & visibilityMask()) == 0;

        if (visible)
            showSystemUi();
        else
            hideSystemUi();
    }

    protected void showSystemUi() {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null)
            actionBar.show();
        // Along with the action bar, the window fullscreen flag is also toggled to match the
        // reported state.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVisible(true);
    }

    protected void hideSystemUi() {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null)
            actionBar.hide();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVisible(false);
    }

    protected int showFlags() {
        return 0;
    }

    protected int hideFlags() {
        return View.STATUS_BAR_HIDDEN;
    }

    protected int visibilityMask() {
        return View.STATUS_BAR_HIDDEN;
    }
}
