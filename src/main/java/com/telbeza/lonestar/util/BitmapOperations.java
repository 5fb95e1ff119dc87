/*
 * Builds a frosted background from an image: getBlurredLayerDrawable asks blur for a small
 * smoothed copy and stacks it under a white wash. blur shrinks the source, runs boxBlur once
 * across the rows and once down the columns, and copies the pixels into a new ARGB_8888 bitmap.
 * The source is only read, never written.
 */
package com.telbeza.lonestar.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Bitmap effects for backgrounds.
 */
public class BitmapOperations {

    /** Blur radius in pixels of the downscaled bitmap. */
    private static final int BLUR_RADIUS = 4;
    /** The bitmap is shrunk by this factor before blurring, which also widens the blur. */
    private static final int DOWNSCALE = 4;
    /** Translucent white laid over the blur so text on top stays readable. */
    private static final int OVERLAY_COLOR = Color.argb(0x99, 0xFF, 0xFF, 0xFF);

    /**
     * A background made of the blurred bitmap under a translucent white layer. A null bitmap gives
     * only the white layer.
     */
    public static Drawable getBlurredLayerDrawable(Context context, Bitmap bitmap) {
        Drawable overlay = new ColorDrawable(OVERLAY_COLOR);
        if (bitmap == null) {
            return new LayerDrawable(new Drawable[]{overlay});
        }
        Drawable blurred = new BitmapDrawable(context.getResources(), blur(bitmap));
        // The blurred bitmap is smaller than the source; the drawable stretches it to the view's
        // bounds, which softens it further.
        return new LayerDrawable(new Drawable[]{blurred, overlay});
    }

    /**
     * Box blur of a downscaled copy: each pixel becomes the average of the square of pixels within
     * BLUR_RADIUS around it, done as a horizontal and then a vertical pass.
     */
    static Bitmap blur(Bitmap source) {
        // Integer division with a floor of 1: a 1080 by 1920 source becomes 270 by 480, and a
        // source 3 pixels wide still gives a copy 1 pixel wide.
        int width = Math.max(1, source.getWidth() / DOWNSCALE);
        int height = Math.max(1, source.getHeight() / DOWNSCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] pass = new int[pixels.length];
        // First pass: the lines are rows, so neighbours are 1 apart and each row starts width
        // further on.
        boxBlur(pixels, pass, width, height, 1, width);
        // Second pass reads the row result and writes back into pixels. Here the lines are
        // columns, so neighbours are width apart and each column starts 1 further on.
        boxBlur(pass, pixels, height, width, width, 1);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages along lines of length lineLength; step is the index distance between neighbours on
     * a line and lineStep the distance between the starts of consecutive lines.
     */
    private static void boxBlur(int[] in, int[] out, int lineLength, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < lineLength; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the ends of the line, so edge pixels average fewer
                // values: with radius 4, pixel 0 uses 5 values and an inner pixel uses 9.
                for (int k = Math.max(0, i - BLUR_RADIUS); k <= Math.min(lineLength - 1, i + BLUR_RADIUS); k++) {
                    int color = in[start + k * step];
                    a += Color.alpha(color);
                    r += Color.red(color);
                    g += Color.green(color);
                    b += Color.blue(color);
                    count++;
                }
                // Each channel is summed on its own and divided by count, which is at least 1, so
                // every average stays within 0 to 255.
                out[start + i * step] = Color.argb(a / count, r / count, g / count, b / count);
            }
        }
    }
}
