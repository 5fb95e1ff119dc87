package com.ogaclejapan.arclayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the ArcLayout library, written for this project from how the app uses it (the
 * galaxy and user-settings fan-out menus): a ViewGroup that places its visible children, in
 * order, evenly on an arc.
 *
 * The arc's centre is the point of the layout named by android:gravity (default center), kept
 * half a child inside the edges. A corner gives a quarter arc, an edge a half arc and the centre
 * a full circle, always opening into the layout; the radius is the largest that keeps every
 * child inside it.
 */
public class ArcLayout extends ViewGroup {

    private int mGravity = Gravity.CENTER;

    public ArcLayout(Context context) {
        super(context);
    }

    public ArcLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only android:gravity is read, and the radius comes from the layout's size; the ArcLayout
        // library takes the arc's origin and radius from its own attributes (such as arc_origin
        // and arc_radius), which this stub ignores.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.gravity});
        mGravity = a.getInt(0, Gravity.CENTER);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = 0;
        int half = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            count++;
            half = Math.max(half, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()) / 2);
        }
        if (count == 0) return;

        // The box that child centres may occupy.
        int left = getPaddingLeft() + half;
        int top = getPaddingTop() + half;
        int width = Math.max(0, r - l - getPaddingLeft() - getPaddingRight() - 2 * half);
        int height = Math.max(0, b - t - getPaddingTop() - getPaddingBottom() - 2 * half);

        // Direction the arc opens to (screen coordinates, y down), from the gravity's edges.
        int horizontal = mGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = mGravity & Gravity.VERTICAL_GRAVITY_MASK;
        int dirX = horizontal == Gravity.LEFT ? 1 : horizontal == Gravity.RIGHT ? -1 : 0;
        int dirY = vertical == Gravity.TOP ? 1 : vertical == Gravity.BOTTOM ? -1 : 0;

        float originX = left + (dirX == 1 ? 0 : dirX == -1 ? width : width / 2f);
        float originY = top + (dirY == 1 ? 0 : dirY == -1 ? height : height / 2f);
        float radius = Math.min(dirX != 0 ? width : width / 2f, dirY != 0 ? height : height / 2f);

        double span;
        double middle;
        if (dirX == 0 && dirY == 0) {
            span = 360;
            middle = 270;
        } else {
            span = dirX != 0 && dirY != 0 ? 90 : 180;
            middle = Math.toDegrees(Math.atan2(dirY, dirX));
        }
        // A full circle spreads n items over n gaps; an open arc puts the first and last item on
        // its two ends, and a single item in its middle.
        double step;
        double start;
        if (span == 360) {
            step = span / count;
            start = middle;
        } else if (count == 1) {
            step = 0;
            start = middle;
        } else {
            step = span / (count - 1);
            start = middle - span / 2;
        }

        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            double angle = Math.toRadians(start + step * index++);
            int cx = Math.round(originX + (float) (radius * Math.cos(angle)));
            int cy = Math.round(originY + (float) (radius * Math.sin(angle)));
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            child.layout(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
        }
    }
}
