// Stand-in for the Android support library's RecyclerView: only the State, LayoutManager and SmoothScroller types that a layout manager uses.
package android.support.v7.widget;

import android.graphics.PointF;

public class RecyclerView {

    public static class State {
        public State() {
        }
    }

    public abstract static class LayoutManager {
        private SmoothScroller smoothScroller;

        public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
        }

        // Records the scroller as running and asks it for the direction to its target
        public void startSmoothScroll(SmoothScroller scroller) {
            if (smoothScroller != null && smoothScroller != scroller) {
                smoothScroller.running = false;
            }
            smoothScroller = scroller;
            scroller.running = true;
            scroller.targetVector = scroller.computeScrollVectorForPosition(scroller.getTargetPosition());
        }

        public boolean isSmoothScrolling() {
            return smoothScroller != null && smoothScroller.isRunning();
        }
    }

    public abstract static class SmoothScroller {
        private int targetPosition = -1;
        boolean running;
        PointF targetVector;

        public abstract PointF computeScrollVectorForPosition(int targetPosition);

        public void setTargetPosition(int targetPosition) {
            this.targetPosition = targetPosition;
        }

        public int getTargetPosition() {
            return targetPosition;
        }

        public boolean isRunning() {
            return running;
        }

        public PointF getTargetVector() {
            return targetVector;
        }
    }
}
