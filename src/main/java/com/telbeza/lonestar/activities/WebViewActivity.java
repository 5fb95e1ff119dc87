/*
 * Hosts one WebView whose page, buttons and timer all come from the intent. onCreate wires the
 * views and the preference box once, then showIntent applies the extras, and onNewIntent runs
 * showIntent again when the screen is reused. PageClient keeps web and file links in the view,
 * hands other schemes to other apps and hides the loading indicator when a page finishes. The
 * auto-hide Runnable on the main-thread Handler is cancelled before each new schedule and in
 * onDestroy.
 */
package com.telbeza.lonestar.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.util.InsetUtils;
import com.telbeza.lonestar.util.PrefUtils;

/**
 * Shows a web page inside the app: the page at "web_view_url", or the HTML text in
 * "web_view_data" when "is_html_data" is set. The extras "is_close_enable",
 * "is_bottom_toolbar_enable" and "show_do_not_show_text" show the close button, the
 * back/forward/reload bar and the "do not show again" box (which stores the custom voucher splash
 * preference). A positive "web_view_auto_hide_duration" closes the screen after that many
 * seconds. When "is_opened_for_delete_account" is set the screen always returns a result with
 * data, so the caller checks the account status again.
 */
public class WebViewActivity extends AppCompatActivity {

    /**
     * Tied to the main looper so the delayed finish runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One fixed Runnable instance, so removeCallbacks can cancel exactly the pending auto-hide.
     */
    private final Runnable mAutoHide = this::finish;
    private WebView mWebView;
    private View mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        View root = findViewById(android.R.id.content);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        InsetUtils.applySystemAndImeInsets(root);
        ViewCompat.requestApplyInsets(root);

        mWebView = findViewById(R.id.web_view);
        mLoading = findViewById(R.id.web_view_loading);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new PageClient());

        findViewById(R.id.btn_web_view_close).setOnClickListener(v -> finish());
        findViewById(R.id.btn_web_view_back).setOnClickListener(v -> {
            if (mWebView.canGoBack()) mWebView.goBack();
        });
        findViewById(R.id.btn_web_view_forward).setOnClickListener(v -> {
            if (mWebView.canGoForward()) mWebView.goForward();
        });
        findViewById(R.id.btn_web_view_reload).setOnClickListener(v -> mWebView.reload());
        CheckBox doNotShow = findViewById(R.id.chk_do_not_show);
        // The box is set from the stored preference before its listener is attached, so this first
        // setChecked writes nothing back.
        doNotShow.setChecked(PrefUtils.getDoNotShowCustomVoucherSplashPreference());
        doNotShow.setOnCheckedChangeListener((button, isChecked) ->
                PrefUtils.setDoNotShowCustomVoucherSplashPreference(isChecked));

        showIntent(getIntent());
    }

    /**
     * Opened again on top (CLEAR_TOP with SINGLE_TOP): the new intent's page replaces the old one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showIntent(intent);
    }

    private void showIntent(Intent intent) {
        setVisible(R.id.btn_web_view_close, intent.getBooleanExtra("is_close_enable", false));
        setVisible(R.id.web_view_bottom_toolbar,
                intent.getBooleanExtra("is_bottom_toolbar_enable", false));
        setVisible(R.id.chk_do_not_show, intent.getBooleanExtra("show_do_not_show_text", false));
        // The result stays set until the screen finishes. The caller gets RESULT_OK with an empty
        // Intent whether the user closes, goes back or is timed out, and a later intent without
        // this flag does not clear it.
        if (intent.getBooleanExtra("is_opened_for_delete_account", false)) {
            setResult(RESULT_OK, new Intent());
        }

        // Shown for every load and hidden only in PageClient.onPageFinished.
        mLoading.setVisibility(View.VISIBLE);
        if (intent.getBooleanExtra("is_html_data", false)) {
            String html = intent.getStringExtra("web_view_data");
            // A missing HTML extra loads an empty document instead of passing null.
            mWebView.loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "utf-8",
                    null);
        } else {
            String url = intent.getStringExtra("web_view_url");
            // A missing URL extra loads about:blank, so the previous intent's page is always
            // replaced.
            mWebView.loadUrl(url == null ? "about:blank" : url);
        }

        // Any timer from an earlier intent is cancelled first, so only the latest intent's
        // duration counts.
        mHandler.removeCallbacks(mAutoHide);
        long autoHideSeconds = intent.getLongExtra("web_view_auto_hide_duration", 0);
        if (autoHideSeconds > 0) {
            // Seconds become milliseconds: an extra of 5 finishes the screen 5000 ms after this
            // call, and zero or a negative value schedules nothing.
            mHandler.postDelayed(mAutoHide, autoHideSeconds * 1000);
        }
    }

    private void setVisible(int viewId, boolean visible) {
        findViewById(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Back walks the page history first and closes the screen at its start.
     */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending auto-hide so finish is not run for a destroyed screen.
        mHandler.removeCallbacks(mAutoHide);
        super.onDestroy();
    }

    /**
     * Web pages stay in this screen; other links (mail, phone, store) go to the app that handles
     * them. The loading indicator hides when a page has finished.
     */
    private class PageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load http, https and file URLs itself, and every
            // other scheme is sent out as ACTION_VIEW.
            if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")) {
                return false;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // No app for this link: the page stays as it is.
            }
            // true tells the WebView this class has handled the URL, whether or not an app opened
            // it, so the view never tries to load a link such as mailto itself.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mLoading.setVisibility(View.GONE);
        }
    }
}
