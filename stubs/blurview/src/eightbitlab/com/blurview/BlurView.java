package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the BlurView library, written for this project from how the home screen uses it
 * (the community overlay): a FrameLayout whose background is the blurred picture of the root view
 * it was set up with, under a dimming layer, with its own children drawn on top. Without a root,
 * or with blur turned off, only the dimming layer is drawn.
 *
 * The blur draws the root into a bitmap shrunk by a factor taken from the radius, runs a box blur
 * over it and stretches it back with filtering.
 */
public class BlurView extends FrameLayout {

    private static final int DIM_COLOR = Color.argb(102, 0, 0, 0);

    private ViewGroup mRootView;
    private boolean mBlurEnabled;
    private float mBlurRadius = 16f;
    private boolean mCapturing;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BlurView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** Names the view whose picture is blurred behind this one; blur starts enabled. */
    public BlurView setupWith(ViewGroup rootView) {
        mRootView = rootView;
        mBlurEnabled = true;
        invalidate();
        return this;
    }

    public BlurView setBlurEnabled(boolean enabled) {
        mBlurEnabled = enabled;
        invalidate();
        return this;
    }

    public BlurView setBlurRadius(float radius) {
        mBlurRadius = radius;
        invalidate();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        // While the root is being captured this view is part of it; it leaves itself out.
        if (mCapturing) return;
        if (mBlurEnabled && mRootView != null && getWidth() > 0 && getHeight() > 0) {
            drawBlurredRoot(canvas);
        }
        // The library draws no overlay unless an overlay colour is set. Here every draw dims with
        // a fixed translucent black, even when blur is off or no root was set up.
        canvas.drawColor(DIM_COLOR);
        super.draw(canvas);
    }

    private void drawBlurredRoot(Canvas canvas) {
        int scale = Math.max(1, Math.round(mBlurRadius / 4f));
        int width = Math.max(1, getWidth() / scale);
        int height = Math.max(1, getHeight() / scale);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas capture = new Canvas(bitmap);

        int[] own = new int[2];
        int[] root = new int[2];
        getLocationInWindow(own);
        mRootView.getLocationInWindow(root);
        capture.scale(1f / scale, 1f / scale);
        capture.translate(root[0] - own[0], root[1] - own[1]);
        mCapturing = true;
        try {
            mRootView.draw(capture);
        } finally {
            mCapturing = false;
        }

        boxBlur(bitmap, Math.max(1, Math.round(mBlurRadius / scale)));
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), mPaint);
        bitmap.recycle();
    }

    /** One horizontal and one vertical averaging pass with the given radius. */
    private static void boxBlur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        blurPass(pixels, temp, w, h, radius, 1, w);
        blurPass(temp, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * Averages each pixel with its neighbours within radius along one direction. length is the
     * number of pixels along that direction, lines the number of such lines, step the index
     * distance between neighbours and lineStep the index distance between lines.
     */
    private static void blurPass(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    a += Color.alpha(c);
                    r += Color.red(c);
                    g += Color.green(c);
                    b += Color.blue(c);
                    n++;
                }
                out[base + i * step] = Color.argb(a / n, r / n, g / n, b / n);
            }
        }
    }
}
