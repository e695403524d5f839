/*
 * Changes only which flags hide the bars and which flag marks them hidden. With mode 2 or more,
 * hiding dims the bars with low profile and hides the navigation bar, and the hide-navigation bit
 * decides visibility. Below mode 2 it keeps the Honeycomb status-bar flag.
 */
package com.lanrovex.fullscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.lanrovex.fullscreen.FullscreenController.FullscreenListener;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class IcsFullscreenStrategy extends HoneycombFullscreenStrategy {

    IcsFullscreenStrategy(Activity activity, int mode, int flags, FullscreenListener listener) {
        super(activity, mode, flags, listener);
    }


    @Override
    protected int showFlags() {
        return 0;
    }

    @Override
    protected int visibilityMask() {
        // The mask must contain a bit that hideFlags sets, or a hide would be reported back as
        // visible; each mode branch pairs with the matching branch in hideFlags.
        if (mode < 2)
            return View.STATUS_BAR_HIDDEN;
        else
            return View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }

    @Override
    protected int hideFlags() {
        if (mode >= 2)
            return View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        else
            return View.STATUS_BAR_HIDDEN;
    }

}
