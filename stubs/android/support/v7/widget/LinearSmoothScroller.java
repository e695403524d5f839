// Stand-in for the Android support library's LinearSmoothScroller: scroll speed and time from the display density.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

public class LinearSmoothScroller extends RecyclerView.SmoothScroller {

    private final Context context;

    public LinearSmoothScroller(Context context) {
        this.context = context;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return null;
    }

    // Milliseconds per pixel: 25 ms per inch by default
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return 25f / displayMetrics.densityDpi;
    }

    public int calculateTimeForScrolling(int dx) {
        return (int) Math.ceil(Math.abs(dx) * calculateSpeedPerPixel(context.getResources().getDisplayMetrics()));
    }
}
