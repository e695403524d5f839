/*
 * Adds the immersive flags to the JellyBean hide flags, only when mode is 3.
 */
package com.lanrovex.fullscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.lanrovex.fullscreen.FullscreenController.FullscreenListener;

@TargetApi(Build.VERSION_CODES.KITKAT)
class KitKatFullscreenStrategy extends JellyBeanFullscreenStrategy {

    KitKatFullscreenStrategy(Activity activity, int mode, int flags, FullscreenListener listener) {
        super(activity, mode, flags, listener);
    }

    @Override
    protected int hideFlags() {
        int flags = super.hideFlags();
        // Bit 2 of the flags field chooses IMMERSIVE_STICKY over IMMERSIVE. For example, flags 2
        // or 3 give sticky and flags 0 or 1 give plain immersive.
        if (mode == 3) {
            // flag bit 2 selects sticky immersive mode
            if ((this.flags & 2) != 0 )
                flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            else
                flags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        return flags;
    }
}
