// Stand-in for the Facebook SDK's LikeView: an empty FrameLayout that keeps its settings; it likes nothing.
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.facebook.FacebookException;

/**
 * Keeps its style, object and listener but draws no button and never calls the listener, unlike
 * the SDK's LikeView, which shows a like control.
 */
public class LikeView extends FrameLayout {
    public enum Style { BUTTON, STANDARD, BOX_COUNT }

    public enum ObjectType { UNKNOWN, OPEN_GRAPH, PAGE }

    public interface OnErrorListener {
        void onError(FacebookException error);
    }

    private Style likeViewStyle = Style.STANDARD;
    private String objectId;
    private ObjectType objectType = ObjectType.UNKNOWN;
    private OnErrorListener onErrorListener;

    public LikeView(Context context) {
        super(context);
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLikeViewStyle(Style style) {
        likeViewStyle = style != null ? style : Style.STANDARD;
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        this.objectId = objectId;
        this.objectType = objectType != null ? objectType : ObjectType.UNKNOWN;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }
}
