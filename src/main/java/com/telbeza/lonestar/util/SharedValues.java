/*
 * Holds a static reference to the last activity context, so code that has no context of its own
 * can reach one.
 */
package com.telbeza.lonestar.util;

import android.content.Context;

/**
 * Values shared across screens. BaseActivity stores itself here on every resume, so the context
 * is the activity that resumed last.
 */
public class SharedValues {

    public static Context baseActivityContext;

    public static Context getBaseActivityContext() {
        return baseActivityContext;
    }
}
