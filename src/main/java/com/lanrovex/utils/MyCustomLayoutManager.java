/*
 * Makes a linear RecyclerView layout scroll smoothly to a requested position at its own pace, set
 * by screen density. smoothScrollToPosition builds a fresh scroller each call, which asks this
 * manager for the scroll direction and is then started toward the target.
 */
package com.lanrovex.utils;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class MyCustomLayoutManager extends LinearLayoutManager {

    /**
     * Kept so the scroller can be built later, when smoothScrollToPosition runs.
     */
    private Context context;

    public MyCustomLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.context = context;
    }

    public MyCustomLayoutManager(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

        LinearSmoothScroller mSmoothScroller = new LinearSmoothScroller(context){

            @Override
            public PointF computeScrollVectorForPosition(int i) {
                // Delegating lets the manager give the direction toward the target, honouring its
                // orientation and reverse layout.
                return MyCustomLayoutManager.this.computeScrollVectorForPosition(i);
            }

            // 500 ms per inch scrolled
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // At 480 dpi this is about 1.04 ms per pixel, so 480 pixels take 500 ms.
                return 500.0F /displayMetrics.densityDpi;
            }

        };

        mSmoothScroller.setTargetPosition(position);
        startSmoothScroll(mSmoothScroller);

    }

}
