/*
 * The host activity implements this so its fragments can open, close and query drawers without
 * knowing the activity's class.
 */
package com.telbeza.lonestar.activities;

import android.view.View;

/**
 * Lets fragments open and close the drawers of their host activity.
 */
public interface NavigationDrawerEventListener {

    /**
     * Opens the drawer that belongs to the clicked view.
     */
    void openDrawer(View v);

    void closeDrawer();

    boolean isDrawerOpen();
}
