/*
 * Shows the licence in a WebView once its file is on disk. When the file is missing, a download is
 * started and the file is polled every half second on the main thread. Only the check that finds
 * the file enables Accept and hides the loading view; running out of checks shows the message
 * instead. The dialog is full-screen and cannot be cancelled, so it ends only through Accept or
 * Decline.
 */
package com.telbeza.lonestar.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.repository.SkyscapeTitleManager;
import com.telbeza.lonestar.repository.utils.TitleSchemaHelper;
import com.telbeza.lonestar.util.PrefUtils;

import java.io.File;

/**
 * The end user licence agreement, which must be accepted before the app can be used. It shows
 * <files>/lonestar_licenseagreement.htm; when that file is missing it is downloaded the way
 * BaseActivity.downloadLicenseFile does and shown as soon as it arrives. Accept records the
 * acceptance and goes on to the home screen; Decline closes the screen that asked.
 */
public class EndUserLicenseFragment extends DialogFragment {

    /**
     * Delay between two checks of the licence file.
     */
    private static final long CHECK_INTERVAL_MS = 500;
    /** How many checks to make for the downloaded file before giving up (30 s). */
    private static final int MAX_CHECKS = 60;

    /**
     * Bound to the main looper, so every check runs on the UI thread and may touch the views
     * directly.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance so that onDestroyView() removes exactly the pending check.
     */
    private final Runnable mCheckLicense = this::checkForLicense;
    private int mChecksLeft;
    private File mLicenseFile;
    private WebView mWebView;
    private View mLoading;
    private View mMessage;
    private View mAcceptButton;

    public EndUserLicenseFragment() {
        // Back and outside taps cannot close the dialog.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_end_user_license, container, false);
        mWebView = view.findViewById(R.id.eula_web_view);
        mLoading = view.findViewById(R.id.eula_loading);
        mMessage = view.findViewById(R.id.txt_eula_message);
        mAcceptButton = view.findViewById(R.id.btn_eula_accept);
        mAcceptButton.setOnClickListener(v -> accept());
        view.findViewById(R.id.btn_eula_decline).setOnClickListener(v -> decline());

        mLicenseFile = new File(TitleSchemaHelper.getTitleManifestStorePath(requireContext()),
                TitleSchemaHelper.LICENSE_AGREEMENT_FILE);
        if (!isLicenseAvailable()) {
            // The download is started only when the file is absent or empty, and it is given the
            // application context rather than the fragment's.
            SkyscapeTitleManager.downloadLicenseFile(requireContext().getApplicationContext());
        }
        mChecksLeft = MAX_CHECKS;
        // The first check runs at once, so a file already on disk shows without delay.
        checkForLicense();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops polling, so a pending check cannot reach the views of a destroyed layout.
        mHandler.removeCallbacks(mCheckLicense);
        super.onDestroyView();
    }

    private boolean isLicenseAvailable() {
        // A zero-length file counts as missing, so polling continues until the file has content.
        return mLicenseFile.isFile() && mLicenseFile.length() > 0;
    }

    /**
     * Shows the agreement once its file is there, checks again a little later while the download
     * may still arrive, and otherwise says it could not be loaded.
     */
    private void checkForLicense() {
        if (isLicenseAvailable()) {
            mWebView.loadUrl(TitleSchemaHelper.LOCATION_FILE + mLicenseFile.getAbsolutePath());
            mLoading.setVisibility(View.GONE);
            mAcceptButton.setEnabled(true);
        } else if (mChecksLeft-- > 0) {
            mHandler.postDelayed(mCheckLicense, CHECK_INTERVAL_MS);
        } else {
            mLoading.setVisibility(View.GONE);
            mMessage.setVisibility(View.VISIBLE);
        }
    }

    private void accept() {
        PrefUtils.markEulaAccepted(true);
        // The activity is taken before dismiss(). The home screen is started only when it is not
        // already the host, and the top flags reuse an existing home screen instance.
        Activity activity = requireActivity();
        dismiss();
        if (!(activity instanceof HomeActivity)) {
            Intent homeIntent = new Intent(activity, HomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(homeIntent);
            activity.finish();
        }
    }

    private void decline() {
        Activity activity = requireActivity();
        dismiss();
        // Decline finishes the hosting activity, whichever it is, the home screen included.
        activity.finish();
    }
}
