// Stand-in for the Facebook Audience Network's MediaView: an empty FrameLayout that keeps its ad.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    private NativeAd nativeAd;
    private boolean autoplayOnMobile;

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void setAutoplayOnMobile(boolean autoplayOnMobile) {
        this.autoplayOnMobile = autoplayOnMobile;
    }
}
