/*
 * Caches typefaces by file name in one static map shared by the whole process. getFont is
 * synchronized, so concurrent callers create each font once and then share that instance.
 */
package com.telbeza.lonestar.component;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces from the app's assets/fonts folder once and keeps them for reuse.
 */
public class FontUtils {

    private static final String FONTS_FOLDER = "fonts/";
    /**
     * Grows with every distinct name requested and is never cleared; keys are the bare names,
     * without the fonts/ prefix.
     */
    private static final Map<String, Typeface> sFonts = new HashMap<>();

    /**
     * A font file that is missing or unreadable gives Typeface.DEFAULT, which is also kept, so
     * the asset is looked up only once.
     */
    public static synchronized Typeface getFont(Context context, String fontName) {
        Typeface typeface = sFonts.get(fontName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), FONTS_FOLDER + fontName);
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
            sFonts.put(fontName, typeface);
        }
        return typeface;
    }
}
