/*
 * Shows the app's purchase options screen, fills its cards with store prices, runs the purchase,
 * receipt-check and acknowledge steps, and opens the licence page. onCreate builds the views from
 * BaseActivity.title first, then connects SkyscapeTitleManager. Only once that connects does
 * initBillingClient wire the billing observers and handleIntent run, so billingViewModel and
 * billingClientLifecycle are usable only after that point. A purchase moves from initPurchase
 * through billingViewModel.buy to the buyEvent observer, which launches the billing flow. Store
 * updates then go to verifyPurchases and parseReceiptResponse, and a true inAppValidStatus
 * finishes the screen with result code 2. Dialogs appear only while isActivityRunning is true.
 */
package com.telbeza.lonestar.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.Purchase.PurchaseState
import com.telbeza.lonestar.BooleanSingleEvent
import com.telbeza.lonestar.R
import com.telbeza.lonestar.StandaloneApplication
import com.telbeza.lonestar.adapters.PurchaseOptionsCardAdapter
import com.telbeza.lonestar.adapters.PurchaseOptionsFeatureAdapter
import com.telbeza.lonestar.analytics.AnalyticsManager
import com.telbeza.lonestar.analytics.AnalyticsUtils
import com.telbeza.lonestar.databinding.ActivityPurchaseOptionsBinding
import com.telbeza.lonestar.inapp.BillingClientLifecycle
import com.telbeza.lonestar.inapp.BillingViewModel
import com.telbeza.lonestar.inapp.PurchaseType
import com.telbeza.lonestar.inapp.showInAppErrorDialog
import com.telbeza.lonestar.inapp.showPurchaseORRenewInAppDialog
import com.telbeza.lonestar.repository.ConnectionCallback
import com.telbeza.lonestar.repository.SkyscapeTitleManager
import com.telbeza.lonestar.repository.models.InAppSubscription
import com.telbeza.lonestar.repository.utils.FileUtils
import com.telbeza.lonestar.repository.utils.TitleSchemaHelper
import com.telbeza.lonestar.util.AppUtils
import com.telbeza.lonestar.util.ConnectionDetector
import com.telbeza.lonestar.util.DialogUtils
import com.telbeza.lonestar.util.InsetUtils
import com.telbeza.lonestar.util.PrefUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PurchaseOptionsActivity : BaseActivity() {

  /**
   * Replaced in initViews by the title's own subscription list, which is the same list handed to
   * cardAdapter, so prices written into its items later show on the cards after a notify call.
   */
  private var purchaseOptions: ArrayList<InAppSubscription> = ArrayList()

  /**
   * Index of the highlighted card; starts at 0, is updated by the adapter's selection callback and
   * is read when the upgrade button is tapped.
   */
  var selectedPurchaseOptionPosition = 0

  private lateinit var mSkyscapeTitleManager: SkyscapeTitleManager
  private lateinit var binding: ActivityPurchaseOptionsBinding

  private lateinit var billingViewModel: BillingViewModel

  /**
   * A reference to BillingClientLifecycle. This is the main interface
   * for communication between the Google Play Billing Library and the rest of the app.
   */
  private lateinit var billingClientLifecycle: BillingClientLifecycle
  private lateinit var featuresAdapter: PurchaseOptionsFeatureAdapter
  private lateinit var cardAdapter: PurchaseOptionsCardAdapter

  private var isFromInAppNotification = false
  /**
   * True only between onResume and onPause; observers check it so that no dialog is shown while
   * the screen is in the background.
   */
  private var isActivityRunning = false
  /** The licence download under way; cancelled when the screen is destroyed. */
  private var licenseDownload: Job? = null
  /**
   * Set either by the upgrade button or by the notification extra, and read again by the "purchase
   * anyway" button of the other-subscription dialog, so that dialog relies on one of those having
   * run first.
   */
  private lateinit var selectedSku: String

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = ActivityPurchaseOptionsBinding.inflate(layoutInflater)
    setContentView(binding.root)

    // Tell Android you want to handle insets
    WindowCompat.setDecorFitsSystemWindows(
      window,
      false
    )

    // Apply insets
    InsetUtils.applySystemAndImeInsets(binding.root)
    ViewCompat.requestApplyInsets(binding.root)

    // Hides the status bar for this screen, on top of the edge-to-edge inset handling set up just
    // above.
    window.setFlags(
      WindowManager.LayoutParams.FLAG_FULLSCREEN,
      WindowManager.LayoutParams.FLAG_FULLSCREEN
    )

    // Views are built before the connect call so that cardAdapter already exists when the price
    // observer in initBillingClient first fires.
    initViews()
    setClickListeners()

    mSkyscapeTitleManager = SkyscapeTitleManager(applicationContext)
    // All billing setup waits for this connection; a disconnect is ignored, so if the connection
    // never succeeds no billing observers are registered.
    mSkyscapeTitleManager.connect(object : ConnectionCallback {
      override fun onConnected() {
        initBillingClient()
        handleIntent()
      }

      override fun onDisconnected() {
      }
    })

  }

  private fun handleIntent() {
    // Runs on each emission of existingPurchasesQueried, so any automatic purchase waits until
    // existing purchases have been queried. It starts only when the "inapp_notification" extra is
    // true and a "selectedSku" extra is present; without the sku nothing happens.
    billingClientLifecycle.existingPurchasesQueried.observe(this) {

      // Check if the activity was opened from inapp_notification
      isFromInAppNotification = intent.getBooleanExtra("inapp_notification", false)

      if (isFromInAppNotification) {
        val skuParam = intent.getStringExtra("selectedSku")
        if (skuParam != null) {
          selectedSku = skuParam
          initPurchase(selectedSku)
        }
      }
    }
  }

  private fun initBillingClient() {

    billingClientLifecycle = StandaloneApplication.getAppInstance().billingClientLifecycle
    // Adding the shared BillingClientLifecycle as an observer ties its start and stop to this
    // activity's lifecycle.
    lifecycle.addObserver(billingClientLifecycle)
    billingViewModel = ViewModelProvider(this).get(BillingViewModel::class.java)

    // Writes a display price into each option whose productId appears in the map; options without
    // a match keep their current price, and an empty map changes nothing.
    billingClientLifecycle.skusWithSkuDetails.observe(
      this
    ) { skuDetailsMap: Map<String, ProductDetails> ->
      if (skuDetailsMap.isNotEmpty()) {
        purchaseOptions.forEachIndexed { index, purchaseOption ->

          skuDetailsMap[purchaseOption.productId]?.subscriptionOfferDetails?.let { ofd ->
            val pricingPhases = ofd[0].pricingPhases.pricingPhaseList

            // For a subscription the price comes from the last pricing phase of the first offer;
            // for example, with phases [free trial, then 4.99 a month] the card shows the 4.99
            // recurring price.
            purchaseOption.price = pricingPhases[pricingPhases.size - 1].formattedPrice
            cardAdapter.notifyItemChanged(index)
          }

          skuDetailsMap[purchaseOption.productId]?.oneTimePurchaseOfferDetails?.let { ofd ->
            purchaseOption.price = ofd.formattedPrice
            cardAdapter.notifyItemChanged(index)
          }
        }

        cardAdapter.notifyDataSetChanged()
      }
    }

    // Any non-null purchase update triggers server-side verification of the current purchases.
    billingClientLifecycle.purchaseUpdateEvent.observe(
      this
    ) { it: List<Purchase?>? ->
      if (it != null) {
        billingViewModel.verifyPurchases()
      }
    }

    billingClientLifecycle.billingUnavailable.observe(
      this
    ) {
      if (isActivityRunning) {
        showAlertDialogToUpdatePlayService()
      }
    }

    billingViewModel.verifiedPurchases.observe(
      this
    ) {
      // Acknowledges each purchase that is PURCHASED but not yet acknowledged, and logs one
      // analytics event per purchase acknowledged here.
      billingClientLifecycle.purchases.value?.forEach { purchase ->
        if (purchase.purchaseState == PurchaseState.PURCHASED) {
          if (!purchase.isAcknowledged) {
            billingClientLifecycle.acknowledgePurchase(purchase.purchaseToken)
            val analyticsManager = AnalyticsManager.getInstance()
            val eventParams = HashMap<String, String>()
            // Purchase time in milliseconds, formatted in the device locale as abbreviated month,
            // day, year and 24-hour time.
            val transactionDate = SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.getDefault())
              .format(Date(purchase.purchaseTime))
            eventParams[AnalyticsUtils.PURCHASED_PRODUCT_ID] = purchase.packageName
            eventParams[AnalyticsUtils.PURCHASED_PRODUCT_TRANSACTION_DATE] = transactionDate
            eventParams[AnalyticsUtils.PURCHASED_PRODUCT_TRANSACTION_ID] =
              purchase.orderId ?: this@PurchaseOptionsActivity.toString()
            analyticsManager.logFirebaseEvent("Purchased_Successfully", eventParams)
          }
        }
      }
    }

    billingViewModel.receiptVerificationErrorMessage.observe(
      this
    ) { message ->
      if (isActivityRunning) {
        val alertTitle = resources.getString(R.string.shortName)
        DialogUtils.showAlertDialog(this, alertTitle, message)
      }
    }

    // The progress dialog follows the loading flag: a wait message while true, hidden when false.
    billingViewModel.loading.observe(
      this,
      BooleanSingleEvent.LoadingObserver { loading ->
        if (isActivityRunning) {
          if (loading) {
            DialogUtils.showDialogProgress(
              this,
              resources.getString(R.string.msg_receipt_verify_wait),
              true
            )
          } else {
            DialogUtils.showDialogProgress(this, "", false)
          }
        }
      }
    )

    billingViewModel.receiptVerificationSuccessResponse.observe(
      this
    ) { response ->
      val receiptResponse = response!!
      // Both the response and the current purchase list are unwrapped with !!, so this path needs
      // billingClientLifecycle.purchases to hold a value when a verification response arrives.
      val purchases: List<Purchase> = billingClientLifecycle.purchases.value!!
      billingViewModel.parseReceiptResponse(
        receiptResponse,
        mSkyscapeTitleManager,
        purchases
      )
    }

    billingViewModel.inAppValidStatus.observe(this) {
      // A false value is ignored; only a valid status shows the success toast and closes the
      // screen.
      if (it) {
        Toast.makeText(
          this,
          resources.getString(R.string.msg_purchase_success),
          Toast.LENGTH_LONG
        ).show()

        performPostPurchaseRestoreActions()

      }
    }

    billingViewModel.inAppExpiredMessage.observe(
      this
    ) { message ->
      if (isActivityRunning) {
        showPurchaseORRenewInAppDialog(this, message!!)
      }
    }

    billingViewModel.inAppErrorMessage.observe(
      this
    ) { message ->
      if (isActivityRunning) {
        showInAppErrorDialog(this, message!!)
      }
    }

    // The view model only builds the flow parameters; launching needs this activity, so it happens
    // here.
    billingViewModel.buyEvent.observe(
      this
    ) { params: BillingFlowParams? -> if (params != null) billingClientLifecycle.launchBillingFlow(this, params) }

    // For an existing subscription to the same product, the Manage button opens the store's
    // subscription page with this app's package name added as the "package" query parameter.
    billingViewModel.alreadySubscribedCurrentEvent.observe(
      this
    ) {
      if (isActivityRunning) {
        val alreadySubscribedDialog = DialogUtils.getTwoButtonDialog(
          this,
          "",
          StandaloneApplication.getAppContext().resources.getString(R.string.msg_already_subscribed),
          StandaloneApplication.getAppContext().resources.getString(R.string.label_manage),
          { _: DialogInterface?, _: Int ->
            var manageSubscriptionsURL =
              resources.getString(R.string.manage_subscriptions_url)
            manageSubscriptionsURL = manageSubscriptionsURL + "?package=" + applicationContext.packageName
            AppUtils.openInExternalBrowser(
              manageSubscriptionsURL,
              this
            )
          },
          StandaloneApplication.getAppContext().resources.getString(R.string.label_cancel),
          { dialog: DialogInterface, _: Int -> dialog.dismiss() }
        )
        alreadySubscribedDialog.show()
      }
    }

    // When another subscription already exists, the user can either cancel it on the store page or
    // buy anyway; buying anyway calls buy with the stored sku and a null option list.
    billingViewModel.alreadySubscribedOtherEvent.observe(
      this
    ) {
      if (isActivityRunning) {
        val alreadySubscribedOtherDialog = DialogUtils.getTwoButtonDialog(
          this,
          "",
          StandaloneApplication.getAppContext().resources.getString(R.string.msg_subscription_exists),
          StandaloneApplication.getAppContext().resources.getString(R.string.lable_cancel_subscription),
          { _: DialogInterface?, _: Int ->
            val manageSubscriptionsURL =
              resources.getString(R.string.manage_subscriptions_url) + "?package=" + applicationContext.packageName
            AppUtils.openInExternalBrowser(manageSubscriptionsURL, this)
          },
          StandaloneApplication.getAppContext().resources.getString(R.string.label_purchase_btn),
          { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
            billingViewModel.buy(selectedSku, null)
          }
        )
        alreadySubscribedOtherDialog.show()
      }
    }
  }


  /**
   * Not cancelable, and its only button finishes the activity, so the screen cannot stay open
   * without billing.
   */
  private fun showAlertDialogToUpdatePlayService() {
    val alertDialog = DialogUtils.getSingleButtonDialog(
      this,
      getString(R.string.billing_unavailable_message),
      "Please make sure you have updated Google Play store, google services and you are logged in with google account in them.",
      "Ok"
    ) { _, _ -> finish() }
    alertDialog.setCancelable(false)
    alertDialog.show()
  }


  override fun onPause() {
    super.onPause()
    isActivityRunning = false

  }

  override fun onResume() {
    super.onResume()
    isActivityRunning = true
  }


  /**
   * Sets the preference flag and returns result code 2 to the caller before closing.
   */
  private fun performPostPurchaseRestoreActions() {
    PrefUtils.setIsFromPurchaseScreen(true)
    setResult(2, Intent())
    finish()
  }


  private fun initViews() {
    // When BaseActivity.title is null nothing is set, and featuresAdapter and cardAdapter stay
    // unassigned.
    BaseActivity.title?.let {
      binding.title.text = it.inAppHeader
      binding.subTitle.text = it.inAppSubHeader
      binding.txtTermsConditions.text = it.termsAndConditions

      featuresAdapter = PurchaseOptionsFeatureAdapter(
        it.featureList
      )

      binding.featureList.adapter = featuresAdapter

      purchaseOptions = it.inAppSubscriptions
      // The adapter reports taps through onPurchaseOptionSelected, which records the index and
      // updates the recurring-billing notice.
      cardAdapter = object : PurchaseOptionsCardAdapter(purchaseOptions, selectedPurchaseOptionPosition) {
        override fun onPurchaseOptionSelected(position: Int) {
          selectedPurchaseOptionPosition = position
          toggleVisibilityRecurringBilling(position)
        }
      }

      binding.purchaseOptionsList.adapter = cardAdapter

    }
  }


  fun toggleVisibilityRecurringBilling(position: Int) {
    // One-time products hide the recurring-billing text; INVISIBLE keeps its space in the layout,
    // so the rest of the layout does not shift.
    if (purchaseOptions[position].type == PurchaseType.INAPP.value) {
      binding.txtRecurringBilling.visibility = View.INVISIBLE
    } else {
      binding.txtRecurringBilling.visibility = View.VISIBLE

    }
  }

  private fun setClickListeners() {

    binding.txtLicenseAgreement.setOnClickListener { downloadAndOpenLicense() }

    // Both links open the same downloaded licence file.
    binding.txtPrivacyPolicy.setOnClickListener { downloadAndOpenLicense() }

    binding.btnUpgradeNow.setOnClickListener {
      selectedSku = purchaseOptions[selectedPurchaseOptionPosition].productId
      initPurchase(selectedSku)
    }

    binding.imgClose.setOnClickListener { finish() }
  }

  private fun initPurchase(selectedSku: String) {
    // Offline, the purchase-attempt flag is not set and only the no-internet dialog is shown.
    if (ConnectionDetector.isConnected()) {
      /**
       * Marking a pref before initiating purchase.
       */
      PrefUtils.markPurchaseAttempted(true)

      Log.e("PurchaseDebug", "btnUpgradeNow.click() :: selectedSku : $selectedSku")
      // Passing the option list lets the view model look up the chosen product among them.
      billingViewModel.buy(selectedSku, purchaseOptions)
    } else {
      showNoInternetDialog()
    }
  }


  private fun showNoInternetDialog() {
    DialogUtils.showAlertDialog(
      this,
      "Alert",
      this.getString(
        R.string.message_check_internet
      )
    )
  }


  private fun downloadAndOpenLicense() {

    // The licence is cached as a file under the title manifest store path and reused on later taps
    // once it exists.
    val savedFilePath =
      TitleSchemaHelper.getTitleManifestStorePath(applicationContext) + File.separator + "lonestar_licenseagreement.htm"

    if (FileUtils.checkIfExist(savedFilePath)) {
      openLicense(savedFilePath)
    } else {
      //download file async and open.
      downloadLicenseAsyncAndOpen(savedFilePath)
    }
  }


  /**
   * Downloads the license file in the background, then opens it, or shows the
   * no-internet dialog when the download gives no result.
   */
  private fun downloadLicenseAsyncAndOpen(savedFilePath: String) {
    // Runs on the main thread so the spinner can be toggled. The job is kept in licenseDownload so
    // that onDestroy can cancel it.
    licenseDownload = GlobalScope.launch(Dispatchers.Main) {
      this@PurchaseOptionsActivity.binding.loadingLicense.visibility = View.VISIBLE
      val result = GlobalScope.async { doInBackgroundDownloadLicense(savedFilePath) }.await()
      this@PurchaseOptionsActivity.binding.loadingLicense.visibility = View.GONE
      // A null download result counts as failure and is reported as a missing connection.
      result?.let {
        openLicense(savedFilePath)
      } ?: showNoInternetDialog()

    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Cancels any licence download still running, then drops the title manager connection made in
    // onCreate.
    licenseDownload?.cancel()
    mSkyscapeTitleManager.disconnect()
  }

  private fun openLicense(savedFilePath: String) {
    openWebViewActivity("file://" + savedFilePath, true, false)
  }

  suspend fun doInBackgroundDownloadLicense(
    savePath: String
  ): String? {
    // Moves the blocking download onto the IO dispatcher; a null return is how callers see a
    // failed download.
    return withContext(Dispatchers.IO) {
      downloadLicenseInBackground(savePath)
    }
  }

}
