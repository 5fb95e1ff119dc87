package com.telbeza.lonestar.fragments;

import com.telbeza.lonestar.repository.SkyscapeTitleAPI;

/**
 * Implemented by the activities that host title fragments, to hand them the title API.
 */
public interface FragmentHost {

    /**
     * Returns the title API, or null while the title service is not connected.
     */
    SkyscapeTitleAPI getTitleManager();
}
