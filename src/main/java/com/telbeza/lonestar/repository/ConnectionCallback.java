/*
 * The callback given to SkyscapeTitleManager.connect; onConnected fires when the runnable posted
 * there runs.
 */
package com.telbeza.lonestar.repository;

/**
 * Told when a SkyscapeTitleManager connection to the title service is made or lost. Both calls
 * arrive on the main thread.
 */
public interface ConnectionCallback {

    void onConnected();

    void onDisconnected();
}
