/*
 * Shows a full-screen WebView running the account registration flow and watches its navigations
 * for a callback URL that carries the new customer's id and email. onCreate reads the launch
 * extras and configures the WebView. It loads the registration page only when a connection is
 * present; otherwise a dialog closes the screen. The WebViewClient routes every navigation through
 * shouldOverrideUrlLoad. When a callback has both values, they are stored in preferences and a
 * result intent built from the launch extras is set before the activity finishes.
 */
package com.telbeza.lonestar.activities

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import com.telbeza.lonestar.R
import com.telbeza.lonestar.analytics.AnalyticsManager
import com.telbeza.lonestar.api.VendorHosts
import com.telbeza.lonestar.util.AppUtils
import com.telbeza.lonestar.util.InsetUtils
import com.telbeza.lonestar.util.NetworkInfoUtility
import com.telbeza.lonestar.util.PrefUtils
import com.telbeza.lonestar.util.SharedValues
import java.util.HashMap
import java.util.Locale
import java.util.StringTokenizer

class RegistrationVoucher : BaseActivity() {

    /**
     * Read from the "From Login" extra and true when that extra is absent; it only chooses between
     * the redeem-dialog flag and the voucher code in the result.
     */
    private var isFromLogin = false
    private lateinit var mContext: Context
    /**
     * Set to "Register" in onCreate and returned as the voucherCode extra.
     */
    private lateinit var mVoucherCode: String
    /**
     * Copied from the launch intent and echoed back in the result.
     */
    private var mIsVoucherRedeemAttempted = false

    private lateinit var registrationWebView: WebView
    private lateinit var closeButton: ImageButton
    private lateinit var loadingProgressBar: ProgressBar

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration_voucher_webview)

        // With edge-to-edge drawing, the insets applied to the host view keep content clear of the
        // system bars and the keyboard.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        InsetUtils.applySystemAndImeInsets(findViewById(R.id.AdHostView))
        ViewCompat.requestApplyInsets(findViewById(R.id.AdHostView))
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)

        mContext = this
        mIsVoucherRedeemAttempted = this.intent.getBooleanExtra("isVoucherRedeemAttempted", false)
        isFromLogin = intent.getBooleanExtra("From Login", true)
        registrationWebView = findViewById<WebView>(R.id.registration_webview)
        closeButton = findViewById<ImageButton>(R.id.btn_close)
        loadingProgressBar = findViewById<ProgressBar>(R.id.loading_indicator)

        mVoucherCode = "Register"

        // Runs before loadUrl so the client and the JavaScript settings apply to the first page.
        configureWebView()
        // Load registration url
        val context = mContext
        if (NetworkInfoUtility.isConnectedToInternet(context)) {
            // The vendor host URL is followed by fixed device type and OS values, and the query
            // ends with the device id.
            val regURL: String = VendorHosts.url("https://myaccount.registration.example/registration?appcode=LS&") +
                    "devicetype=Android&os=and&deviceid=" + AppUtils.getSecureAndroidId(applicationContext)
            registrationWebView.loadUrl(regURL)
        } else {
            // No page will load, so onPageFinished would never hide the indicator.
            loadingProgressBar.visibility = View.GONE
            showDialogWithMessage()
        }
        closeButton.setOnClickListener { finish() }
        // The event is logged with no parameters, hence the empty map.
        val map=HashMap<String,Any>()
        AnalyticsManager.getInstance().logFirebaseEvent("Opened_Register_Screen",map)
    }

    private fun configureWebView() {
        registrationWebView.settings.javaScriptEnabled = true
        registrationWebView.settings.domStorageEnabled = true
        registrationWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        registrationWebView.webViewClient = object : WebViewClient() {
            // Both overloads forward to the same check. The !! throws if the WebView passes null.
            override fun shouldOverrideUrlLoading(webview: WebView?, request: WebResourceRequest?): Boolean {
                return shouldOverrideUrlLoad(request!!.url.toString())
            }

            override fun shouldOverrideUrlLoading(webview: WebView?, url: String?): Boolean {
                return shouldOverrideUrlLoad(url!!)
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // Cancelling stops the page load; the user sees a toast and the screen stays open.
                handler.cancel()
                showSSLErrorToast()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                loadingProgressBar.visibility = View.GONE
            }
        }
    }

    fun showSSLErrorToast() {
        // Uses the context held in SharedValues rather than this activity.
        Toast.makeText(
            SharedValues.getBaseActivityContext(),
            "SSL Certificate Error. " + "Unable to open this page. ",
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun shouldOverrideUrlLoad(url: String): Boolean {
        // Only URLs starting with "telbeza", in any case, carry the registration result. The URL
        // is split on both '#' and '&', so the fragment and each parameter become separate tokens.
        if (url.lowercase(Locale.ROOT).startsWith("telbeza")) {
            val st = StringTokenizer(url, "#&")
            var customerId = ""
            var customerEmail = ""
            while (st.hasMoreTokens()) {
                val token = st.nextToken()
                if (token.lowercase(Locale.ROOT).startsWith("c=")) {
                    customerId = token.substring(2)
                } else if (token.lowercase(Locale.ROOT).startsWith("u=")) {
                    customerEmail = token.substring(2)
                }
            }
            // A value made only of whitespace counts as missing; then nothing is saved and no
            // result is set.
            if (customerId.trim().length > 0 && customerEmail.trim().length > 0) {
                saveUserDetails(customerId, customerEmail)
                callLoginActivityWithResult("success_register")
                val map=HashMap<String,Any>()
                AnalyticsManager.getInstance().logFirebaseEvent("Registered_as_New_User", map)
            }
            // Any matching URL closes the screen, with or without a result, and returning true
            // stops the WebView from loading it.
            finish()
            return true
        }
        // Any other address is a page of the registration flow, which the WebView loads itself.
        return false
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back walks the WebView history first; only on the first page does the default handling
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (registrationWebView.canGoBack()) {
                registrationWebView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun saveUserDetails(customerId: String, customerEmail: String) {
        // Marks the account link status as true and stores the id, and the email as the user name.
        PrefUtils.markSkyscapeAccountLinkStatus(true)
        PrefUtils.setSkyscapeCustomerId(customerId)
        PrefUtils.setSkyscapeUserName(customerEmail)
    }

    private fun callLoginActivityWithResult(registrationResult: String) {
        // Only "success_register" builds a result; any other value finishes without one.
        if (registrationResult == "success_register") {
            val resultData = Intent()
            resultData.putExtra("account_link_action", "link")
            resultData.putExtra("isVoucherRedeemAttempted", mIsVoucherRedeemAttempted)
            // With no redeem attempt, only the link action and the false flag are returned.
            // Otherwise callers from login get askForRedeemDialog and the others get the voucher
            // code.
            if (mIsVoucherRedeemAttempted) {
                if (isFromLogin) {
                    resultData.putExtra("askForRedeemDialog", true)
                } else {
                    resultData.putExtra("voucherCode", mVoucherCode)
                }
            }
            // The result code is the literal 7, not RESULT_OK, so the caller must match that
            // value.
            setResult(7, resultData)
        }
        finish()
    }

    private fun showDialogWithMessage() {
        val dialogTitle = resources.getString(R.string.shortName)
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(dialogTitle)
        alertDialog.setMessage("Please Connect to Internet and Try Again!")
        alertDialog.setPositiveButton(
            "OK"
        ) { dialog, which ->
            dialog.dismiss()
            // Nothing can load offline, so dismissing also closes the screen.
            finish()
        }
        alertDialog.show()
    }
}
