/*
 * Hosts a web page whose URL is given to newInstance, and charges one free attempt to a user who
 * has not purchased. onCreate counts the attempt, once per first creation, in the customer's
 * counter in PrefUtils. onCreateView sets up the WebView, routes Back through its history, and
 * loads the URL. The fragment must be created through newInstance, because onCreateView requires
 * the url argument.
 */
package com.telbeza.lonestar.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.managers.DataManager;
import com.telbeza.lonestar.util.PrefUtils;

/**
 * Shows the Querious assistant page in a WebView. Links stay inside the page, and the back key
 * goes through the page history first. Each opening by a user who has not purchased counts one of
 * the free attempts that AppUtils.isQueriousAIQueryAttemptsExceeded checks.
 */
public class QueriousFragment extends Fragment {

    private static final String ARG_URL = "url";

    /**
     * Stores the URL in the arguments, so it survives recreation of the fragment.
     */
    public static QueriousFragment newInstance(String url) {
        QueriousFragment fragment = new QueriousFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment is the same opening, so it is not counted again.
        if (savedInstanceState == null && !DataManager.getInstance(requireContext()).isPurchasedUser()) {
            String customerId = PrefUtils.getSkyscapeCustomerId();
            // The counter is read and written under the same customer id, so each customer's
            // attempts are counted apart. For example, a stored count of 2 becomes 3.
            PrefUtils.setQueriousQueryFreeAttemptCount(PrefUtils.getQueriousQueryFreeAttemptCount(customerId) + 1, customerId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_querious, container, false);
        WebView webView = view.findViewById(R.id.querious_webview);
        WebSettings settings = webView.getSettings();
        // The page needs script and DOM storage enabled to run.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Only ACTION_DOWN is handled, so one press steps back exactly once. Returning false when
        // there is no history lets the host handle Back.
        webView.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            return false;
        });
        // requireArguments throws if the fragment was made without newInstance.
        webView.loadUrl(requireArguments().getString(ARG_URL));
        return view;
    }
}
