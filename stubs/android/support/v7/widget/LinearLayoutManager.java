// Stand-in for the Android support library's LinearLayoutManager: orientation, reverse layout and the scroll direction to a position.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.PointF;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int orientation;
    private final boolean reverseLayout;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
        this.reverseLayout = reverseLayout;
    }

    // No children are laid out here, so the first position is 0
    public PointF computeScrollVectorForPosition(int targetPosition) {
        int firstChildPos = 0;
        int direction = (targetPosition < firstChildPos) != reverseLayout ? -1 : 1;
        if (orientation == HORIZONTAL) {
            return new PointF(direction, 0);
        }
        return new PointF(0, direction);
    }
}
