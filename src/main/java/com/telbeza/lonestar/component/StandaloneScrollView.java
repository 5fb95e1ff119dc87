/*
 * Forwards every change of scroll offset to a single optional listener, adding direction flags
 * that it computes from the old and new offsets.
 */
package com.telbeza.lonestar.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll step, with its direction, to one callback.
 */
public class StandaloneScrollView extends ScrollView {

    /**
     * Directions are those of the finger: scrollingDown is true when the content moves towards
     * its top (the scroll offset gets smaller), scrollingRight likewise for the left edge.
     */
    public interface OnScrollChangedCallback {
        void onScroll(int l, int t, boolean scrollingRight, boolean scrollingDown);
    }

    /**
     * There is only one listener: setting another replaces it, and setting null turns reporting
     * off.
     */
    private OnScrollChangedCallback mOnScrollChangedCallback;

    public StandaloneScrollView(Context context) {
        super(context);
    }

    public StandaloneScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        mOnScrollChangedCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null) {
            // Runs after the ScrollView's own handling; going from t=120 to t=80 gives
            // scrollingDown true, and an unchanged offset on an axis gives false for that axis.
            mOnScrollChangedCallback.onScroll(l, t, l < oldl, t < oldt);
        }
    }
}
