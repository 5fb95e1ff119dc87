/*
 * Installs a listener that pads the root view so its content clears the system bars, display
 * cutouts and the on-screen keyboard.
 */
package com.telbeza.lonestar.util;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class InsetUtils {


    public static void applySystemAndImeInsets(View rootView) {
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets sys = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
            Insets cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout());

            // Each side takes the larger of two insets so they are not added twice. With the
            // keyboard open, the keyboard's bottom inset replaces the smaller navigation-bar
            // inset.
            int top = Math.max(sys.top, cutout.top);
            int bottom = Math.max(sys.bottom, ime.bottom);
            v.setPadding(sys.left, top, sys.right, bottom);
            return insets;
        });
    }

}
