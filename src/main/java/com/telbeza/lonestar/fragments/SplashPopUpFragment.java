/*
 * Shows an HTML string in a WebView dialog and can close itself after a delay. onCreateDialog
 * reads the arguments, sends every link the page opens to the external browser and then closes,
 * and posts the timed dismissal on a main-thread handler. onDestroy removes that pending
 * dismissal, so it cannot fire on a destroyed fragment.
 */
package com.telbeza.lonestar.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.telbeza.lonestar.util.AppUtils;

/**
 * The voucher splash BaseActivity shows over a screen: the HTML page given as "SplashData"
 * ("Compliments of" the issuer, or the trial-ended offer whose PURCHASE NOW link opens the store
 * page in the browser). With "web_view_auto_hide_duration" above 0 it closes itself after that
 * many seconds; otherwise Back closes it.
 */
public class SplashPopUpFragment extends DialogFragment {

    /**
     * Bound to the main looper, so the timed dismissal runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * dismissAllowingStateLoss works even after the activity has saved its state, when a timed or
     * link-driven close can arrive.
     */
    private final Runnable mAutoHide = this::dismissAllowingStateLoss;

    public SplashPopUpFragment() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing "SplashData" shows an empty page, and a missing duration disables the
        // auto-hide.
        String splashData = requireArguments().getString("SplashData", "");
        int autoHideDuration = requireArguments().getInt("web_view_auto_hide_duration", 0);

        WebView webView = new WebView(requireContext());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Every navigation, not just the store link, goes to the external browser and
                // closes the dialog; the WebView itself never leaves the first page.
                AppUtils.openInExternalBrowser(request.getUrl().toString(), getActivity());
                dismissAllowingStateLoss();
                return true;
            }
        });
        webView.loadDataWithBaseURL(null, splashData, "text/html", "UTF-8", null);

        Dialog dialog = new Dialog(requireContext(), android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        dialog.setContentView(webView);
        if (autoHideDuration > 0) {
            // The delay is in seconds: 5 gives 5000 ms. The long literal keeps large values from
            // overflowing int.
            mHandler.postDelayed(mAutoHide, autoHideDuration * 1000L);
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mAutoHide);
        super.onDestroy();
    }
}
