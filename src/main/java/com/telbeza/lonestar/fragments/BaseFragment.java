/*
 * Supplies defaults for the hooks the host activities call on their current fragment. Nearly all
 * do nothing. Two start an activity directly, and getFragmentTag() derives a tag from the runtime
 * class.
 */
package com.telbeza.lonestar.fragments;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.telbeza.lonestar.activities.AboutActivity;
import com.telbeza.lonestar.activities.HomeActivity;

/**
 * Base of the fragments the home and split screens host. The hosts call these on their active
 * fragment; a fragment overrides the ones it takes part in and the others do nothing.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The tag the fragment is added and named on the back stack with.
     */
    public String getFragmentTag() {
        // Uses the runtime class, so each subclass gets its own tag unless it overrides this, as
        // HierarchicalListFragment does.
        return getClass().getSimpleName();
    }

    /**
     * The host's title service has connected, so FragmentHost.getTitleManager() is ready.
     */
    public void onServiceConnected() {
    }

    public void onServiceDisconnected() {
    }

    /**
     * Opens sign-in or registration, or the account screen, through the home screen.
     */
    public void openSkyscapeAccountLinkScreen(boolean reedemVoucherDialog) {
        // Outside the home screen this does nothing.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).openSkyscapeAccountLinkScreen(reedemVoucherDialog);
        }
    }

    public void showAboutScreen() {
        // Starts the about screen from whichever activity hosts the fragment.
        startActivity(new Intent(getActivity(), AboutActivity.class));
    }

    public void showInfoPopup() {
    }

    public void shoppingCartClickAction() {
    }

    public void titleContentChanged(Long timestamp) {
    }

    public void loadIndices() {
    }

    public void updateHomescreenTitleLogo() {
    }

    public void updateProgress(int progress) {
    }

    public void showExtractionStartMessage() {
    }

    public void showExtractionWaitMessage() {
    }

    public void extractionCompleted() {
    }

    public void cancelDownload() {
    }

    public void downloadPaused() {
    }

    public void downloadResumed() {
    }
}
