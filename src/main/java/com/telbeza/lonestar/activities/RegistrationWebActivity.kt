/*
 * Hosts a web-based registration and login page in a WebView and turns the page's JavaScript
 * callbacks into native actions. onCreate reads launch flags from the intent and configures the
 * WebView with a custom client and a "nativeBridge" object. It then loads the welcome URL built by
 * registrationUrlParams and starts the title manifest download in the background. The page calls
 * the bridge, which logs analytics events, hides the skip button, or, on login, stores the
 * customer details and leaves the screen. The Deferred stored by downloadTitleManifestFile is read
 * later by startActivityAsync, so a login from the splash flow waits on that download.
 */
package com.telbeza.lonestar.activities

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.google.firebase.analytics.FirebaseAnalytics
import com.telbeza.lonestar.R
import com.telbeza.lonestar.StandaloneApplication
import com.telbeza.lonestar.analytics.AnalyticsManager
import com.telbeza.lonestar.api.VendorHosts
import com.telbeza.lonestar.util.AppUtils
import com.telbeza.lonestar.util.DialogUtils
import com.telbeza.lonestar.util.NetworkInfoUtility
import com.telbeza.lonestar.util.PrefUtils

import java.util.HashMap
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class RegistrationWebActivity : BaseActivity() {

    private lateinit var registrationWebView: WebView
    /**
     * Copied into the outgoing intent by setupIntent; when true, a voucher code extra is attached
     * as well.
     */
    private var mIsVoucherRedeemAttempted = false
    private var mVoucherCode = ""
    private lateinit var mAnalyticsManager: AnalyticsManager
    /**
     * Together with isFromSplash, decides whether the skip button is shown on the welcome page; it
     * also decides whether skipping opens the home screen.
     */
    private var isLaunchedFromQuerious = false

    private lateinit var context: Context
    private lateinit var skipBtn: TextView
    private lateinit var loadingProgressBar: ProgressBar
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private var isFromSplash = false
    
    /**
     * Stays null when there was no network in onCreate; startActivityAsync then opens the home
     * screen without waiting.
     */
    private var manifestFileDeferred: Deferred<Boolean>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration_voucher_webview)
        // Lets the layout draw behind the system bars; the root view is then handed to the insets
        // helper and asks for insets to be dispatched right away.
        androidx.core.view.WindowCompat.setDecorFitsSystemWindows(window, false)
        val rootView: android.view.View = findViewById(R.id.AdHostView)  
        with(rootView) {  
            com.telbeza.lonestar.util.InsetUtils.applySystemAndImeInsets(this)  
            androidx.core.view.ViewCompat.requestApplyInsets(this)  
        }  

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // Read extra passed as part of the intent
        mIsVoucherRedeemAttempted = intent.getBooleanExtra("isVoucherRedeemAttempted", false)
        // All three flags default to false, so a launch without extras hides the skip button and
        // returns the login result to the caller instead of starting the home screen.
        isFromSplash = intent.getBooleanExtra("isFromSplash",false)
        isLaunchedFromQuerious = intent.getBooleanExtra("isLaunchedFromQuerious", false)

        context = this
        mVoucherCode = "Register"
        mAnalyticsManager = AnalyticsManager.getInstance()
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)

        initViews()
        setOnClickListeners()

        val eventParams: MutableMap<String, String> = HashMap()
        AnalyticsManager.getInstance().logFirebaseEvent(
            "Opened_Register_Screen", eventParams
        )

        // The WebView is configured before any URL is loaded, so the client and the bridge are
        // attached when the first page runs.
        configureWebView()

        //Check network connection
        if (NetworkInfoUtility.isConnectedToInternet(context)) {
            //Start Registration Page
            registrationWebView.loadUrl(
                VendorHosts.url("https://myaccount.registration.example/welcome?") + registrationUrlParams()
            )
            // The download runs while the user fills in the page; its outcome is awaited only
            // after a login from the splash flow.
            downloadTitleManifestFile()
        } else {
            // Without a connection no page loads and onPageFinished never hides the indicator, so
            // it is hidden here before the dialog appears.
            loadingProgressBar.visibility = View.GONE
            showDialogWithMessage("Please Connect to Internet and Try Again!")
        }
    }
    private fun downloadTitleManifestFile() {
        // Uses a fresh scope on the default dispatcher that is not tied to this activity's
        // lifecycle; the Deferred yields the Boolean returned by the download call.
        manifestFileDeferred = CoroutineScope(Dispatchers.Default).async {
            return@async skyscapeDownloadManager.downloadTitleManifest()
        }
    }

    /**
     * The button is shown only when the screen was opened from the splash flow or from Querious.
     * goBackOnWelcomePage calls this again after navigating back.
     */
    private fun toggleSkipButtonVisibilityOnWelcomePage() {
        if (isFromSplash || isLaunchedFromQuerious) {
            skipBtn.visibility = View.VISIBLE
        } else {
            skipBtn.visibility = View.GONE
        }
    }

    private fun initViews() {
        skipBtn = findViewById(R.id.btn_skip)
        registrationWebView =
            findViewById(R.id.registration_webview)
        loadingProgressBar =
            findViewById(R.id.loading_indicator)

        toggleSkipButtonVisibilityOnWelcomePage()
    }

    private fun setOnClickListeners() {
        skipBtn.setOnClickListener {
            DialogUtils.getInfoDialog(
                context,
                getString(R.string.are_you_sure),
                resources.getString(R.string.welcome_skip_message),
                "Register",
                {
                    val eventParams: MutableMap<String, String> =
                        HashMap()
                    mAnalyticsManager.logFirebaseEvent(
                        "Skipped_Registration", eventParams
                    )
                    val intent = Intent(
                        context,
                        HomeActivity::class.java
                    )
                    // When launched from Querious, the activity only finishes and returns to
                    // whatever launched it, instead of opening the home screen.
                    if (!isLaunchedFromQuerious) {
                        startActivity(intent)
                    }

                    // The first callback ends the screen in both cases; the second keeps it open
                    // and loads the registration page in place of the welcome page.
                    finish()
                },
                {
                    //Load registration page again
                    registrationWebView.loadUrl(
                        VendorHosts.url("https://myaccount.registration.example/registration?") + registrationUrlParams()
                    )
                    // The 'Skip' button is hidden on the registration page
                    skipBtn.visibility = View.GONE
                }
            ).show()
        }
    }

    /**
     * Builds the query string appended to both page URLs. For example, with versionName "2.1" it
     * begins "appcode=ls&appversion=2.1&data=&deviceid=" followed by the secure Android ID. data,
     * email and source are sent with empty values, and a null versionName is concatenated as the
     * text "null".
     */
    private fun registrationUrlParams(): String {
        val version: String? =
            try {
                val packageInfo =
                    this.packageManager.getPackageInfo(this.packageName, 0)
                packageInfo.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                // Looking up this app's own package is not expected to fail; if it does, the
                // exception is rethrown unchecked out of onCreate or the skip callback.
                throw RuntimeException(e)
            }
        val androidId = AppUtils.getSecureAndroidId(this)
        val productKeyName = getResources().getString(R.string.product_key_name)
        return ("appcode=ls&appversion="
                + version
                + "&data=&"
                + "deviceid="
                + androidId
                + "&devicetype=android"
                + "&email="
                + "&os=and"
                + "&productkey=" + productKeyName
                + "&source=")
    }

    /**
     * Moves back one entry in the WebView history and recomputes the skip button, whose visibility
     * depends on the launch flags rather than on the page.
     */
    private fun goBackOnWelcomePage() {
        registrationWebView.goBack()
        toggleSkipButtonVisibilityOnWelcomePage()
    }

    private fun configureWebView() {
        // JavaScript must be enabled for page scripts to reach the bridge object added below.
        registrationWebView.settings.javaScriptEnabled = true
        registrationWebView.settings.domStorageEnabled = true

        // The custom web client intercepts mailto links and handles SSL errors and page load completion.
        registrationWebView.webViewClient = RegistrationWebClient()
        // Exposes the bridge to page scripts as window.nativeBridge; the page can call only the
        // methods marked @JavascriptInterface.
        registrationWebView.addJavascriptInterface(
            NativeBridgeInterface(),
            "nativeBridge"
        )
        registrationWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    /*
    Override url loading handler to handle mailto links, as these need special handling on android
    */
    private fun shouldOverrideUrlLoading(url: String): Boolean {
        // Matches "mailto" anywhere in the URL. Returning true keeps the WebView from loading it,
        // while false lets the WebView load the URL normally.
        if (url.contains("mailto")) {
            openContactSupportActivity()
            return true
        }
        return false
    }

    private fun openContactSupportActivity() {
        startActivity(Intent().apply {
            setClass(
                StandaloneApplication.getAppContext(),
                ContactSupportActivity::class.java
            )
            // CLEAR_TOP together with SINGLE_TOP reuses an existing contact support activity in
            // the task rather than stacking a second copy.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        })
    }

    /**
     * Web client that routes mailto links to contact support, rejects pages with SSL errors
     * and hides the loading indicator once a page has finished loading.
     */
    inner class RegistrationWebClient : WebViewClient() {
        /**
         * Delegates unchanged to the default implementation.
         */
        override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
            super.doUpdateVisitedHistory(view, url, isReload)
        }

        /**
         * The String overload serves WebView versions that predate WebResourceRequest. Both
         * overloads route through the same activity method, so links behave the same either way.
         */
        override fun shouldOverrideUrlLoading(view: WebView, relativeURL: String): Boolean {
            return this@RegistrationWebActivity.shouldOverrideUrlLoading(relativeURL)
        }

        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            return this@RegistrationWebActivity.shouldOverrideUrlLoading(request.url.toString())
        }

        /**
         * Cancelling the handler stops the load, so any certificate error leaves the page unloaded
         * with only a short toast.
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            handler.cancel()
            showSSLErrorToast()
        }

        private fun showSSLErrorToast() {
            Toast.makeText(
                context,
                "SSL Certificate Error. Unable to open this page. ",
                Toast.LENGTH_SHORT
            ).show()
        }

        /**
         * Fires for every finished page, including later navigations; hiding an indicator that is
         * already hidden has no effect.
         */
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            loadingProgressBar.visibility = View.GONE
        }
    }

    /**
     * Only logs the analytics event; no state changes and the screen stays open.
     */
    private fun onAccountCreated(email: String) {
        val eventParams: MutableMap<String, String> = HashMap()
        mAnalyticsManager.logFirebaseEvent(
            "Registered_as_New_User", eventParams
        )
    }

    private fun onLoginButtonTapped() {
        // The page's bridge calls in on a thread of its own; views change only on the main thread.
        runOnUiThread { skipBtn.visibility = View.GONE }

        val eventParams: MutableMap<String, String> = HashMap()
        mAnalyticsManager.logFirebaseEvent(
            "Opened_Login_Screen", eventParams
        )
    }

    private fun onRegisterButtonTapped() {
        // The page's bridge calls in on a thread of its own; views change only on the main thread.
        runOnUiThread { skipBtn.visibility = View.GONE }

        val eventParams: MutableMap<String, String> = HashMap()
        mAnalyticsManager.logFirebaseEvent(
            "Opened_Register_Screen", eventParams
        )
    }

    private fun onLogin(customerId: String, customerEmail: String) {
        loggedInAndLaunchHomeScreen(customerId, customerEmail)
    }

    private fun loggedInAndLaunchHomeScreen(customerId: String, customerEmail: String) {
        // Blank input is ignored: an ID of "  " trims to empty, so nothing is saved and the screen
        // stays open.
        if (customerId.trim().isNotEmpty() && customerEmail.trim().isNotEmpty()) {
            // Save the customer information locally
            PrefUtils.markEulaAccepted(true)
            // Details are stored before either branch leaves the screen, so the next activity can
            // already read them from preferences.
            saveUserDetails(customerId, customerEmail)

            // Launch home screen.
            val homeIntent = Intent()
            // From the splash flow the home screen is started here. Otherwise the extras travel
            // back to the caller with result code 7 and the activity finishes.
            if(isFromSplash){
                homeIntent.setClass(
                    StandaloneApplication.getAppContext(),
                    HomeActivity::class.java
                )
                homeIntent.putExtra("isFromSplash",true);
                setupIntent(homeIntent)
                startActivityAsync(homeIntent)
            } else {
                setupIntent(homeIntent)
                setResult(7, homeIntent)
                finish()
            }
        }
    }

    /**
     * With no pending download, the home screen starts at once and this activity stays open.
     * Otherwise the start waits for the download and happens, followed by finish, only if the
     * download returned true; a false result leaves the user on this screen.
     */
    private fun startActivityAsync(homeIntent: Intent) {
        manifestFileDeferred?.let { deferred ->
            CoroutineScope(Dispatchers.Default).launch {
                val value = deferred.await()
                if(value) {
                    startActivity(homeIntent)
                    finish()
                }
            }
        } ?: startActivity(homeIntent)
    }

    /**
     * Adds the account link action "link" and the voucher flag to the given intent and returns
     * that same instance; both callers discard the return value.
     */
    private fun setupIntent(intentToStart: Intent): Intent {
        intentToStart.putExtra(
            "account_link_action",
            "link"
        )
        intentToStart.putExtra(
            "isVoucherRedeemAttempted",
            mIsVoucherRedeemAttempted
        )
        // The voucher code extra is attached only when a redeem was attempted.
        if (mIsVoucherRedeemAttempted) {
            intentToStart.putExtra(
                "voucherCode",
                voucherCode
            )
        }
        return intentToStart
    }

    /**
     * Back first walks the WebView history; only when no entry is left does the activity handle
     * back itself.
     */
    override fun onBackPressed() {
        if (registrationWebView.canGoBack()) {
            goBackOnWelcomePage()
        } else {
            super.onBackPressed()
        }
    }

    private fun saveUserDetails(customerId: String, customerEmail: String) {
        // Save Skyscape account credentials
        PrefUtils.markSkyscapeAccountLinkStatus(true)
        PrefUtils.setSkyscapeCustomerId(customerId)
        PrefUtils.setSkyscapeUserName(customerEmail.lowercase(Locale.ROOT))
        firebaseAnalytics.setUserProperty("userId", customerId)
        firebaseAnalytics.setUserProperty(
            "email", customerEmail.lowercase(Locale.ROOT)
        )
    }

    // Inner class implementing the native bridge that allows JavaScript code to do "native" hooking.
    inner class NativeBridgeInterface {
        /**
         * Callback for the event when the user has logged in.
         *
         * @param customerId    The customer registration ID.
         * @param customerEmail The customer email address.
         */
        @JavascriptInterface
        fun loggedIn(customerId: String, customerEmail: String) {
            // Page JavaScript invokes these methods off the main thread, and each one delegates
            // straight to the matching activity method.
            this@RegistrationWebActivity.onLogin(customerId, customerEmail)
        }

        @JavascriptInterface
        fun accountCreated(email: String) {
            this@RegistrationWebActivity.onAccountCreated(email)
        }

        @JavascriptInterface
        fun loginButtonTapped() {
            this@RegistrationWebActivity.onLoginButtonTapped()
        }

        @JavascriptInterface
        fun registerButtonTapped() {
            this@RegistrationWebActivity.onRegisterButtonTapped()
        }
    }

    private fun showDialogWithMessage(message: String) {
        // The dialog title is the app's short name from resources.
        val msgTitle = resources.getString(R.string.shortName)
        DialogUtils.showAlertDialog(this, msgTitle, message)
    }
}
