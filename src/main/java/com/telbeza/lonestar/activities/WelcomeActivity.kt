/*
 * Runs the welcome screen, which keeps sign-in, purchase and restore behind a connected title
 * service, a downloaded title manifest and a ready billing client. onCreate connects the title
 * manager. Its onConnected callback, when online, disables the buttons, downloads the manifest,
 * stores the title and the product and subscription IDs, then sets up billing. The first purchases
 * emission re-enables the buttons. mPurchase and mProductId are filled from the billing purchases,
 * and isActivityRunning limits dialogs to the foreground. Sign-in, a completed purchase and a
 * successful restore each open HomeActivity and finish this screen.
 */
package com.telbeza.lonestar.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.Purchase
import com.telbeza.lonestar.BooleanSingleEvent
import com.telbeza.lonestar.R
import com.telbeza.lonestar.StandaloneApplication
import com.telbeza.lonestar.databinding.ActivityWelcomeBinding
import com.telbeza.lonestar.inapp.BillingClientLifecycle
import com.telbeza.lonestar.inapp.BillingViewModel
import com.telbeza.lonestar.inapp.getInAppProductList
import com.telbeza.lonestar.inapp.getInAppSubscriptionList
import com.telbeza.lonestar.inapp.purchaseForSku
import com.telbeza.lonestar.inapp.showInAppErrorDialog
import com.telbeza.lonestar.inapp.showPurchaseORRenewInAppDialog
import com.telbeza.lonestar.repository.ConnectionCallback
import com.telbeza.lonestar.repository.SkyscapeTitleAPI
import com.telbeza.lonestar.repository.SkyscapeTitleManager
import com.telbeza.lonestar.util.ConnectionDetector
import com.telbeza.lonestar.util.DialogUtils
import com.telbeza.lonestar.util.InsetUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class WelcomeActivity : BaseActivity() {

    private lateinit var billingClientLifecycle: BillingClientLifecycle
    private lateinit var billingViewModel: BillingViewModel
    private lateinit var mSkyscapeTitleManager: SkyscapeTitleManager
    var skyscapeTitleAPI: SkyscapeTitleAPI? = null
    private lateinit var binding: ActivityWelcomeBinding

    /**
     * Product and subscription IDs read after the manifest download. They are filled before
     * initBillingClient runs on the onCreate path, so the purchases observer always filters
     * against loaded lists there.
     */
    private var mInAppProductList: ArrayList<String> = ArrayList()
    private var mInAppSubscriptionList: ArrayList<String> = ArrayList()

    /**
     * Newest purchase matching one of the configured IDs; restore is only attempted while this is
     * non-null.
     */
    private var mPurchase: Purchase? = null

    private var mProductId: String = ""

    /**
     * True between onResume and onPause; the view-model observers check it so that dialogs only
     * appear while this screen is in the foreground.
     */
    private var isActivityRunning = false
    private val signInLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        val data = result.data
        // A result without a data intent leaves the user on this screen.
        if (data != null) {
            val accountLinkAction = data.getStringExtra("account_link_action")

            val intent = Intent(
                this@WelcomeActivity,
                HomeActivity::class.java,
            )
            intent.putExtra("account_link_action", accountLinkAction)
            // Result code 7 is set with the same intent that starts HomeActivity, so the caller of
            // this activity also receives the account link action.
            setResult(7, intent)
            startActivity(intent)
            finish()
        }
    }

    private val purchaseOptionsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        val data = result.data
        // Any non-null data is treated as a finished purchase; the result code is not checked.
        if (data != null) {
            performPostPurchaseRestoreActions()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        binding = ActivityWelcomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Content is laid out behind the system bars; InsetUtils pads the root instead, and
        // requestApplyInsets forces an initial inset pass.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        InsetUtils.applySystemAndImeInsets(binding.root)
        ViewCompat.requestApplyInsets(binding.root)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        mSkyscapeTitleManager = SkyscapeTitleManager(applicationContext)
        // Connection is asynchronous, so everything from the manifest download to re-enabling the
        // buttons happens inside onConnected.
        mSkyscapeTitleManager.connect(object : ConnectionCallback {
            override fun onConnected() {
                // When offline at connect time only the dialog is shown; the download and billing
                // setup are not retried from here, though the subscription button retries the
                // download itself.
                if (ConnectionDetector.isConnected()) {
                    disableUIInteraction()
                    downloadMainManifestAndSetTitle {
                        if (it) {
                            // Billing starts only after the product lists exist, because the
                            // purchases observer matches purchases against them.
                            initBillingClient {
                                if (it) {
                                    enableUIInteraction()
                                }
                            }
                        }
                    }
                } else {
                    showNoInternetDialog()
                }
            }

            override fun onDisconnected() {}
        })

        initializeView()
    }

    private fun enableUIInteraction() {
        binding.loading.visibility = View.GONE
        binding.btnSignIn.isEnabled = true
        binding.btnRestorePurchase.isEnabled = true
        binding.btnSubscription.isEnabled = true
    }

    private fun disableUIInteraction() {
        binding.loading.visibility = View.VISIBLE
        binding.btnSignIn.isEnabled = false
        binding.btnRestorePurchase.isEnabled = false
        binding.btnSubscription.isEnabled = false
    }

    override fun onResume() {
        super.onResume()
        this@WelcomeActivity.isActivityRunning = true
    }

    override fun onPause() {
        super.onPause()
        this@WelcomeActivity.isActivityRunning = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the connect call in onCreate.
        mSkyscapeTitleManager.disconnect()
    }

    /**
     * The callback fires with true on every purchases emission, not just the first, so
     * enableUIInteraction may run repeatedly.
     */
    private fun initBillingClient(callback: ((Boolean) -> Unit)?) {

        billingClientLifecycle =
            StandaloneApplication.getAppInstance().getBillingClientLifecycle()
        // Registers the shared billing lifecycle object so it follows this activity's lifecycle
        // events.
        lifecycle.addObserver(billingClientLifecycle)

        // Initialize view models and their observers.
        billingViewModel = ViewModelProvider(this).get(BillingViewModel::class.java)

        // Keeps only purchases whose SKU is one of the configured product or subscription IDs,
        // products first.
        billingClientLifecycle.purchases.observe(this) { purchaseList ->
            val list = ArrayList<Purchase>()

            for (i in 0 until mInAppProductList.size) {
                val purchase = purchaseForSku(purchaseList, mInAppProductList[i])
                if (purchase != null) {
                    list.add(purchase)
                }
            }

            for (i in 0 until mInAppSubscriptionList.size) {
                val purchase = purchaseForSku(purchaseList, mInAppSubscriptionList[i])
                if (purchase != null) {
                    list.add(purchase)
                }
            }

            // Newest purchase first
            if (list.size > 1) {
                // Descending purchaseTime: purchases at times 100 and 300 end up ordered 300, 100,
                // so list[0] is the newest.
                list.sortWith { o1, o2 ->
                    o2.purchaseTime.compareTo(o1.purchaseTime)
                }
            }
            if (list.size > 0) {
                mPurchase = list[0]
                // Only the first SKU of the newest purchase is kept.
                mProductId = list[0].skus[0]
            }

            callback?.invoke(true)
        }

        billingViewModel.verifiedPurchases.observe(this) {
            // The emitted value is only a trigger; the current purchases list is rescanned
            // instead.
            val purchaseList = billingClientLifecycle.purchases.value!!
            for (purchase in purchaseList) {
                // Pending purchases and ones already acknowledged are skipped.
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                    billingClientLifecycle.acknowledgePurchase(purchase.purchaseToken)
                }
            }
        }

        billingViewModel.receiptVerificationErrorMessage.observe(this) {
            if (this@WelcomeActivity.isActivityRunning) {
                val title: String = resources.getString(R.string.shortName)
                DialogUtils.showAlertDialog(
                    this@WelcomeActivity,
                    title,
                    it
                )
            }
        }

        billingViewModel.loading.observe(this, BooleanSingleEvent.LoadingObserver { loading ->
            if (this@WelcomeActivity.isActivityRunning) {
                if (loading) {
                    DialogUtils.showDialogProgress(
                        this@WelcomeActivity,
                        resources.getString(R.string.msg_receipt_verify_wait),
                        true
                    )
                } else {
                    DialogUtils.showDialogProgress(
                        this@WelcomeActivity,
                        "",
                        false
                    )
                }
            }
        })

        billingViewModel.receiptVerificationSuccessResponse.observe(
            this
        ) { response ->
            val purchaseList = billingClientLifecycle.purchases.value!!
            // Parsing is delegated together with the title manager and the current purchases list.
            billingViewModel.parseReceiptResponse(response, mSkyscapeTitleManager, purchaseList)
        }

        billingViewModel.inAppValidStatus.observe(this) {
            if (it) {
                Toast.makeText(
                    this@WelcomeActivity,
                    resources.getString(R.string.msg_restore_success),
                    Toast.LENGTH_LONG
                ).show()
                // A successful restore leaves through the same path as a completed purchase.
                performPostPurchaseRestoreActions()
            }
        }

        billingViewModel.inAppExpiredMessage.observe(this) {
            if (this@WelcomeActivity.isActivityRunning) {
                showPurchaseORRenewInAppDialog(this@WelcomeActivity, it)
            }
        }

        billingViewModel.inAppErrorMessage.observe(this) {
            if (this@WelcomeActivity.isActivityRunning) {
                showInAppErrorDialog(this@WelcomeActivity, it)
            }
        }
    }

    private fun downloadMainManifestAndSetTitle(callback: ((Boolean) -> Unit)?) {
        // The manifest download runs in GlobalScope.async without a dispatcher, so it runs on
        // Dispatchers.Default. It is awaited on Main, so the title and ID lists are set on the
        // main thread.
        GlobalScope.launch(Dispatchers.Main) {
            val res = GlobalScope.async { isMainManifestDownloaded() }
            // When the download reports false, the callback is never invoked.
            if (res.await()) {
                setTitleInformation()
                setPurchaseConfigData()
                callback?.invoke(true)
            }
        }
    }

    private fun setPurchaseConfigData() {
        setInAppProductList()
        setInAppSubscriptionList()
    }

    private fun setInAppProductList() {
        mInAppProductList = getInAppProductList()
    }

    private fun setInAppSubscriptionList() {
        mInAppSubscriptionList = getInAppSubscriptionList()
    }


    private fun initializeView() {
        binding.btnSignIn.setOnClickListener {

            if (ConnectionDetector.isConnected()) {
                val intent = Intent(this@WelcomeActivity, LoginActivity::class.java)
                intent.putExtra("isVoucherRedeemAttempted", false)

                signInLauncher.launch(intent)

            } else {
                showNoInternetDialog()
            }


        }

        binding.btnSubscription.setOnClickListener {


            if (ConnectionDetector.isConnected()) {
                // A title already cached in BaseActivity skips the manifest download.
                if (BaseActivity.title != null) {
                    launchPurchaseOptionsScreen()
                    return@setOnClickListener
                }
                downloadMainManifestAndSetTitle {
                    if (it) {
                        launchPurchaseOptionsScreen()
                    }
                }
            } else {
                showNoInternetDialog()
            }
        }

        binding.btnRestorePurchase.setOnClickListener {
            if (ConnectionDetector.isConnected()) {

                // mPurchase is set only once the purchases observer has found a matching purchase.
                if (mPurchase != null) {
                    billingViewModel.restore()
                } else {
                    DialogUtils.showAlertDialog(
                        this,
                        resources.getString(R.string.restore_unsuccess_title),
                        resources.getString(R.string.restore_unsuccess_msg)
                    )
                }
            } else {
                showNoInternetDialog()
            }
        }

        binding.btnSkip.setOnClickListener {
            val intent = Intent(this@WelcomeActivity, HomeActivity::class.java)
            // finish is requested before startActivity; both still take effect, and HomeActivity
            // replaces this screen.
            finish()
            startActivity(intent)
        }
    }

    private fun launchPurchaseOptionsScreen() {
        val intent = Intent(
            this@WelcomeActivity,
            PurchaseOptionsActivity::class.java
        )
        purchaseOptionsLauncher.launch(intent)
    }

    private fun showNoInternetDialog() {
        DialogUtils.showAlertDialog(
            this,
            "Alert",
            getString(R.string.message_check_internet)
        )
    }


    private fun performPostPurchaseRestoreActions() {
        val intent = Intent(this, HomeActivity::class.java)
        // Result code 2 tells a caller that a purchase or restore completed.
        setResult(2, intent)
        finish()
        startActivity(intent)
    }

    private suspend fun isMainManifestDownloaded(): Boolean = skyscapeDownloadManager.downloadTitleManifest()

    private fun setTitleInformation() {
        // Null until the title manager is connected, in which case BaseActivity.title is left
        // unchanged.
        val titleManager = this.titleManager

        if (titleManager != null) {
            // The title is looked up by the product key string resource.
            BaseActivity.title = titleManager.getTitle(resources.getString(R.string.product_key_name))
        }
    }

    /**
     * Fetches the API from the title manager once it is connected and caches it; before that it
     * returns null and tries again on the next read.
     */
    val titleManager: SkyscapeTitleAPI?
        get() {
            if (skyscapeTitleAPI == null) {
                if (mSkyscapeTitleManager.isConnected) {
                    skyscapeTitleAPI = mSkyscapeTitleManager.titleManager
                }
            }
            return skyscapeTitleAPI
        }
}
