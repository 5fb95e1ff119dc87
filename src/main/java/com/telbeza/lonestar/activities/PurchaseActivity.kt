/*
 * Runs the purchase and restore screen for the current title and drives in-app billing from it.
 * onCreate picks one of three layouts and starts connecting the title manager. Once connected, the
 * callback stores the title and catalog in BaseActivity's shared static fields, seeds the product
 * id and price, wires the views, and only then begins observing the app-wide billing client and
 * the BillingViewModel. Store data arrives through LiveData observers: product details fill in the
 * price text, and the purchase list supplies the newest owned purchase. Purchase updates start
 * server verification, whose results show dialogs or send the user to HomeActivity, and
 * isActivityRunning keeps most of those dialogs from appearing while the screen is paused.
 */
package com.telbeza.lonestar.activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.telbeza.lonestar.BooleanSingleEvent
import com.telbeza.lonestar.R
import com.telbeza.lonestar.StandaloneApplication
import com.telbeza.lonestar.adapters.CarouselAdapter
import com.telbeza.lonestar.analytics.AnalyticsManager
import com.telbeza.lonestar.inapp.BillingClientLifecycle
import com.telbeza.lonestar.inapp.BillingViewModel
import com.telbeza.lonestar.inapp.PurchaseEvent
import com.telbeza.lonestar.inapp.getInAppProductList
import com.telbeza.lonestar.inapp.getInAppSubscriptionList
import com.telbeza.lonestar.inapp.purchaseForSku
import com.telbeza.lonestar.inapp.showInAppErrorDialog
import com.telbeza.lonestar.inapp.showPurchaseORRenewInAppDialog
import com.telbeza.lonestar.managers.CatalogManager
import com.telbeza.lonestar.managers.DataManager
import com.telbeza.lonestar.models.ReceiptApiResponse
import com.telbeza.lonestar.repository.ConnectionCallback
import com.telbeza.lonestar.repository.SkyscapeTitleAPI
import com.telbeza.lonestar.repository.SkyscapeTitleManager
import com.telbeza.lonestar.repository.models.Product
import com.telbeza.lonestar.repository.models.Title
import com.telbeza.lonestar.util.AppUtils
import com.telbeza.lonestar.util.ConnectionDetector
import com.telbeza.lonestar.util.DialogUtils
import com.telbeza.lonestar.util.InsetUtils
import com.telbeza.lonestar.util.PrefUtils

import java.math.BigDecimal
import java.util.Currency

class PurchaseActivity : BaseActivity() {
    /**
     * Newest purchase found among the known product and subscription ids, chosen by the purchases
     * observer. While it is null, the restore link shows the "restore unsuccessful" dialog instead
     * of starting a restore.
     */
    private var mPurchase: Purchase? = null
    private lateinit var mCarouselView: RecyclerView
    private lateinit var mSearchView: SearchView
    private lateinit var mPurchaseRestoreMsgOne: TextView
    private lateinit var mPurchaseRestoreMsgTwo: TextView
    private lateinit var mPurchasedSuccessfulMsg: TextView
    private lateinit var mRestoreText: TextView
    private lateinit var mCloseBtn: ImageView
    private lateinit var mTitleLogo: ImageView
    private lateinit var mFilter: ImageButton
    private lateinit var mFilterText: TextView
    private lateinit var mCarouselAdapter: CarouselAdapter
    private lateinit var mPurchaseNow: Button
    private lateinit var mSkyscapeTitleManager: SkyscapeTitleManager
    private lateinit var mExitCarouselSearch: ImageView

    /**
     * Read from the "show_carousel" extra, defaulting to true; it picks the layout and whether the
     * carousel is set up in setViews.
     */
    private var showCarousel: Boolean = false
    /**
     * Starts as the title's current edition product id and is replaced by the first product of the
     * newest purchase. The product-details observer uses it as the key into the details map.
     */
    private var mProductId: String = ""
    /**
     * Seeded from the title's stored price, then overwritten by the store's formatted price once
     * product details arrive.
     */
    private var mPrice: String = ""
    private var mInAppProductList: ArrayList<String> =  ArrayList()
    private var mInAppSubscriptionList: ArrayList<String> =  ArrayList()
    /**
     * True exactly when the subscription list is non-empty. It decides between a direct purchase
     * and opening PurchaseOptionsActivity.
     */
    private var isSubscriptionSupported: Boolean =  false
    private var disableInAppPurchases = false

    /**
     * Set true in onStart and onResume and false in onPause; most observers check it before
     * showing a dialog.
     */
    private var isActivityRunning = false
    private var isPurchasedUser: Boolean = false

    /**
     * Shared instance taken from the application, so purchases and product details are the same
     * data every screen sees.
     */
    private lateinit var billingClientLifecycle: BillingClientLifecycle
    private lateinit var billingViewModel: BillingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSkyscapeTitleManager =  SkyscapeTitleManager(applicationContext)
        // The callback body uses views that are looked up at the end of onCreate, so it relies on
        // onConnected running after onCreate has returned. When no title is available it returns
        // early, and neither the views nor the billing observers are set up.
        mSkyscapeTitleManager.connect(object : ConnectionCallback {
            override fun onConnected() {
                setTitleAndCatalogInformation()
                if (BaseActivity.title == null) {
                    showTitleUnavailableMessageAndClose()
                    return
                }
                setPurchaseConfigData()

                setViews()
                initBillingClient()
            }

            override fun onDisconnected() {

            }
        })

        // Layout choice, for example: with the extra absent (true) and purchases disabled, the
        // free carousel layout is used; with the extra false, the layout without a carousel is
        // used whatever the disabled flag says.
        showCarousel = intent.getBooleanExtra("show_carousel", true)
        disableInAppPurchases = AppUtils.disableInAppPurchases()

        if (showCarousel && disableInAppPurchases) {
            setContentView(R.layout.activity_free_purchase_with_carousel)
        } else if (showCarousel) {
            setContentView(R.layout.activity_purchase_with_carousel)
        } else {
            setContentView(R.layout.activity_purchase_without_carousel)
        }

        // Draws edge to edge, so the system and IME insets are applied as padding on the ad host
        // view, and insets are requested right away so they take effect on first layout.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        InsetUtils.applySystemAndImeInsets(findViewById(R.id.AdHostView))
        ViewCompat.requestApplyInsets(findViewById(R.id.AdHostView))

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        mCloseBtn = findViewById(R.id.btn_close)
        mPurchaseRestoreMsgOne = findViewById(R.id.txt_purchase_restore_msg_one)
        mPurchasedSuccessfulMsg = findViewById(R.id.txt_purchased_successfull_msg)
        mRestoreText = findViewById(R.id.txt_restore)
        mTitleLogo = findViewById(R.id.img_title_logo)
        mPurchaseRestoreMsgTwo = findViewById(R.id.txt_purchase_restore_msg_two)
        mPurchaseNow = findViewById(R.id.btn_purchase_now)
    }

    /**
     * Must run after setPurchaseConfigData, because the observers read mProductId and the product
     * and subscription id lists that it fills. Registering the billing client as a lifecycle
     * observer ties its connection to this activity's lifecycle.
     */
    private fun initBillingClient() {
        billingClientLifecycle = StandaloneApplication.getAppInstance().billingClientLifecycle
        lifecycle.addObserver(billingClientLifecycle)

        billingViewModel = ViewModelProvider(this).get(BillingViewModel::class.java)

        val activity = this

        billingClientLifecycle.skusWithSkuDetails.observe(this) { skuDetailsMap ->
            try {

                if (skuDetailsMap.isNotEmpty()) {

                    // Throws if there are no details for mProductId or if it has no one-time
                    // offer; the outer catch then leaves the price text as it was.
                    val productDetails = skuDetailsMap[mProductId]!!
                    mPrice = productDetails.oneTimePurchaseOfferDetails!!.formattedPrice
                    // The plain text is set first so the price still shows if adding the spans
                    // below fails.
                    mPurchaseRestoreMsgTwo.text = resources.getString(R.string.msg_purchase) + " " + mPrice
                    val purchaseFor = SpannableString(resources.getString(R.string.msg_purchase) + " " + mPrice)

                    try {
                        val purchaseAccessLinkText: String = resources.getString(R.string.tooltip_purchase_access)
                        val purchaseAccessSpan = object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                Toast.makeText(activity, purchaseAccessLinkText, Toast.LENGTH_LONG).show()
                            }
                        }
                        // Characters 18 up to 25 of the message become a tappable, grey run that
                        // shows the tooltip as a toast. The indices are fixed, so a shorter
                        // message makes setSpan throw, and the catch keeps the unstyled
                        // SpannableString.
                        purchaseFor.setSpan(purchaseAccessSpan, 18, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        purchaseFor.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.dark_grey)), 18, 25, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    mPurchaseRestoreMsgTwo.text = purchaseFor
                    // LinkMovementMethod is what makes a ClickableSpan respond to taps inside a
                    // TextView.
                    mPurchaseRestoreMsgTwo.movementMethod = LinkMovementMethod.getInstance()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Keep the most recent purchase among the known products and subscriptions.
        billingClientLifecycle.purchases.observe(this) { purchaseList ->
            val purchases: MutableList<Purchase> = ArrayList()
            // Product ids are checked before subscription ids, but the order does not matter
            // because the list is sorted by time below.
            for (productKey in mInAppProductList) {
                val purchase: Purchase? = purchaseList.purchaseForSku(productKey)
                if (purchase != null) {
                    purchases.add(purchase)
                }
            }
            for (productKey in mInAppSubscriptionList) {
                val purchase: Purchase? = purchaseList.purchaseForSku(productKey)
                if (purchase != null) {
                    purchases.add(purchase)
                }
            }

            if (purchases.size > 1) {
                // Compares o2 to o1, so the newest comes first; with purchase times 100 and 300,
                // the purchase at 300 becomes element 0.
                val mSortComparator = kotlin.Comparator { o1: Purchase, o2: Purchase -> o2.purchaseTime.compareTo(o1.purchaseTime) }
                purchases.sortWith(mSortComparator)
            }

            // When nothing matches, mPurchase and mProductId keep their previous values.
            if (purchases.size > 0) {
                mPurchase = purchases[0]
                mProductId = purchases[0].products[0]
            }

        }

        // A non-null purchase update from the store starts server-side verification in the view
        // model.
        billingClientLifecycle.purchaseUpdateEvent.observe(this) { purchasesList ->
            if (purchasesList != null)
                billingViewModel.verifyPurchases()
        }

        //Observing when billing is unavailable on the device.
        billingClientLifecycle.billingUnavailable.observe(this) {
            if (isActivityRunning) {
                // The dialog is non-cancelable, and its only button finishes this activity.
                showAlertDialogToUpdatePlayService()
            }
        }

        //Observing when purchase confirmed by server.
        billingViewModel.verifiedPurchases.observe(this) {
            // Throws if the purchases LiveData has no value yet. Every PURCHASED and
            // unacknowledged purchase in the list is acknowledged, not only the one held in
            // mPurchase.
            val purchaseList: List<Purchase> = billingClientLifecycle.purchases.getValue()!!
            for (purchase in purchaseList) {
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {

                    // Acknowledge that the user has been granted entitlement
                    // for the item.
                    if (!purchase.isAcknowledged) {
                        billingClientLifecycle.acknowledgePurchase(purchase.purchaseToken)
                    }
                }
            }

        }

        billingViewModel.receiptVerificationErrorMessage.observe(this) { message ->

            if (isActivityRunning) {
                DialogUtils.showAlertDialog(this, resources.getString(R.string.shortName), message)
            }
        }

        // The same progress dialog helper is used for both states: true shows it with the wait
        // message, false dismisses it.
        billingViewModel.loading.observe(this, BooleanSingleEvent.LoadingObserver { isLoading: Boolean ->

            if (isActivityRunning) {
                if (isLoading) {
                    DialogUtils.showDialogProgress(this, resources.getString(R.string.msg_receipt_verify_wait), true)
                } else {
                    DialogUtils.showDialogProgress(this, "", false)
                }
            }
        })

        billingViewModel.receiptVerificationSuccessResponse.observe(this) { receiptResponse: ReceiptApiResponse? ->
            val response = receiptResponse!!
            val purchaseList: List<Purchase> = billingClientLifecycle.purchases.getValue()!!
            // The verified receipt is parsed together with the current store purchase list and the
            // title manager.
            billingViewModel.parseReceiptResponse(response, mSkyscapeTitleManager, purchaseList)
        }

        billingViewModel.inAppValidStatus.observe(this) { inAppValidStatus: Boolean ->
            if (inAppValidStatus) {

                // The purchaseEvent value tells a purchase apart from a restore. Only a purchase
                // greys out the purchase button text, but both paths then go to HomeActivity.
                if (billingViewModel.purchaseEvent.value == PurchaseEvent.PURCHASE) {

                    Toast.makeText(this,
                            resources.getString(R.string.msg_purchase_success), Toast.LENGTH_LONG).show()
                    mPurchaseNow.setTextColor(ContextCompat.getColor(this, R.color.inapp_btn_lbl_disable))
                } else {
                    Toast.makeText(this, resources.getString(R.string.msg_restore_success), Toast.LENGTH_LONG).show()
                }
                performPostPurchaseRestoreActions()
            }
        }
        billingViewModel.inAppExpiredMessage.observe(this) { expiredMsg: String? ->
            if (isActivityRunning) {
                showPurchaseORRenewInAppDialog(this, expiredMsg!!)
            }
        }


        billingViewModel.inAppErrorMessage.observe(this) { errorMsg: String? ->
            if (isActivityRunning) {
                showInAppErrorDialog(this, errorMsg!!)
            }
        }

        // The view model builds the BillingFlowParams, and the activity launches the flow because
        // launching needs an Activity.
        billingViewModel.buyEvent.observe(this) { params: BillingFlowParams? ->
            if (params != null) {
                billingClientLifecycle.launchBillingFlow(this, params)
            }
        }

        billingClientLifecycle.purchaseFailureUpdate.observe(this) { message: String? ->
            if (message!!.length > 0) {
            }
        }

        // This is restore logic, when there is no active purchases in user account.
        billingViewModel.noActivePurchases.observe(this) { isNoActivePurchases: Boolean? ->
            if (isNoActivePurchases!!) {
                DialogUtils.showAlertDialog(this,
                        resources.getString(R.string.restore_unsuccess_title),
                        resources.getString(R.string.restore_unsuccess_msg))
            }
        }
    }

    /**
     * Called only after the title is known, because the purchase button reads BaseActivity.title.
     */
    private fun setViews() {
        updateTitleLogoFromContents()

        val activity = this
        mCloseBtn.setOnClickListener { activity.onBackPressed() }

        val restoreBtnFor = SpannableString(resources.getString(R.string.link_restore))

        try {
            val restoreText: String = resources.getString(R.string.link_restore)

            // Characters 19 up to 35 of the restore text act as the restore link. It needs a
            // connection and a known purchase; otherwise it shows an alert. URLSpan is subclassed,
            // and super.onClick still runs before this logic.
            restoreBtnFor.setSpan(object : URLSpan(restoreText) {
                override fun onClick(widget: View) {
                    super.onClick(widget)
                    if (ConnectionDetector.isConnected()) {
                        if (mPurchase != null) {
                            billingViewModel.restore()
                        } else {
                            DialogUtils.showAlertDialog(activity,
                                    resources.getString(R.string.restore_unsuccess_title),
                                    resources.getString(R.string.restore_unsuccess_msg))
                        }
                    } else {
                        DialogUtils.showAlertDialog(activity, "Alert", getString(R.string.message_check_internet))
                    }
                }
            }, 19, 35, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            // The underline, bold and grey spans cover the same fixed 19 to 35 range. If the
            // string is too short, the exception is caught and the link stays plain, untappable
            // text.
            restoreBtnFor.setSpan(UnderlineSpan(), 19, 35, 0)
            restoreBtnFor.setSpan(StyleSpan(Typeface.BOLD), 19, 35, 0)
            restoreBtnFor.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.light_grey)), 19, 35, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        mRestoreText.text = restoreBtnFor
        mRestoreText.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight hides the default tap highlight on the link.
        mRestoreText.highlightColor = Color.TRANSPARENT
        setCarouselDisplay(showCarousel)

        mPurchaseNow.setOnClickListener {
            if (ConnectionDetector.isConnected()) {
                /**
                 * Handles the case where user can purchase only one title in the app.
                 * Note: See PurchaseOptionsActivity for multiple- purchase options
                 */
                if (!isSubscriptionSupported) {

                    /**
                     * Marks in preferences that a purchase was attempted.
                     */
                    PrefUtils.markPurchaseAttempted(true)

                    billingViewModel.buy(BaseActivity.title.currentEditionInAppProductID, null)
                } else {
                    val intent = Intent(this@PurchaseActivity, PurchaseOptionsActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    startActivityForResult(intent, 2)
                }
            } else {
                DialogUtils.showAlertDialog(this@PurchaseActivity, "Alert", getString(R.string.message_check_internet))
            }

            // User clicked on Purchase button - keeping count in analytics app.
            val analyticsManager = AnalyticsManager.getInstance()
            val params = hashMapOf<String, String>(
                    "TopicName" to BaseActivity.title.currentEditionDisplayName,
                    "productKey" to BaseActivity.title.currentEditionInAppProductID
            )
            analyticsManager.logFirebaseEvent("Chose_to_Purchase", params)
        }
    }

    /**
     * Leaves BaseActivity.title and catalog unchanged when the title manager is not connected. The
     * title is looked up by the product key string resource.
     */
    private fun setTitleAndCatalogInformation() {

        val remoteTitleManager = getTitleManager()
        if (remoteTitleManager != null) {
            BaseActivity.title = remoteTitleManager.getTitle(resources.getString(R.string.product_key_name))
            BaseActivity.catalog = remoteTitleManager.catalog
        }
    }

    /**
     * With no title it returns without touching the id lists, leaving both empty and subscriptions
     * unsupported.
     */
    private fun setPurchaseConfigData() {

        val title: Title? = BaseActivity.title
        if (title == null) return
        mProductId = title.currentEditionInAppProductID
        mPrice = title.currentEditionInAppPrice
        setInAppProductList()
        setInAppSubscriptionList()
        // When purchases are disabled, the button label and price message visibility keep their
        // layout defaults.
        if (!disableInAppPurchases) {
            setProductOrSubscriptionView()
        }
    }

    private fun setInAppProductList() {
        mInAppProductList = getInAppProductList()
    }

    private fun setInAppSubscriptionList() {
        mInAppSubscriptionList = getInAppSubscriptionList()
        isSubscriptionSupported = !mInAppSubscriptionList.isEmpty()
    }

    /**
     * With subscriptions, the single-price message is hidden, because prices are chosen on the
     * options screen.
     */
    private fun setProductOrSubscriptionView() {
        if (!isSubscriptionSupported) {
            mPurchaseRestoreMsgTwo.visibility = View.VISIBLE
            mPurchaseNow.text = resources.getString(R.string.label_purchase_btn)
        } else {
            mPurchaseRestoreMsgTwo.visibility = View.GONE
            mPurchaseNow.text = resources.getString(R.string.label_purchase_options_btn)
        }
    }

    /**
     * The logo key is the title key, a dot and an edition name. For example, with title key "key"
     * and purchased edition "e2", it asks for "key.e2" with the purchased flag true. Otherwise it
     * uses the title's sample edition, passing the user's actual purchased state.
     */
    private fun updateTitleLogoFromContents() {
        var titleManager = getTitleManager()
        val customerId = PrefUtils.getSkyscapeCustomerId()
        val titleKey = resources.getString(R.string.product_key_name)

        isPurchasedUser = DataManager.getInstance(this).isPurchasedUser
        if (isPurchasedUser) {
            mPurchasedSuccessfulMsg.visibility = View.VISIBLE
            mPurchaseRestoreMsgOne.visibility = View.GONE
        } else {
            mPurchasedSuccessfulMsg.visibility = View.GONE
            mPurchaseRestoreMsgOne.visibility = View.VISIBLE
        }

        if (titleManager != null) {
            var logoBitMap: Bitmap? = null
            if (isPurchasedUser && PrefUtils.getPurchasedEdition() != null)
                logoBitMap = titleManager.getTitleLogoFromContents(customerId, titleKey + "." + PrefUtils.getPurchasedEdition(), true)
            else if (BaseActivity.title != null) {
                logoBitMap = titleManager.getTitleLogoFromContents(customerId, titleKey + "." + BaseActivity.title.sample, isPurchasedUser)
            }
            // When no bitmap is found, the layout's default logo stays.
            if (logoBitMap != null) {
                mTitleLogo.setImageBitmap(logoBitMap)
            }

        }


    }

    /**
     * Any failure while setting up the carousel is caught and printed, so the rest of the screen
     * still works without it.
     */
    private fun setCarouselDisplay(showCarousal: Boolean) {
        if (showCarousal) {
            try {
                mCarouselView = findViewById(R.id.carousel_recycler_view)
                mCarouselView.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL,
                        false)

                val catalogProducts = CatalogManager.getInstance(this).sortedCatalogProducts
                mCarouselAdapter = CarouselAdapter(this@PurchaseActivity, catalogProducts)
                mCarouselView.adapter = mCarouselAdapter

                mFilter = findViewById(R.id.btn_filter)
                mFilterText = findViewById(R.id.txt_carousel_header)
                mExitCarouselSearch = findViewById(R.id.btn_previous)

                // All three controls call the same toggle, so a second tap on any of them closes
                // the search. The catalog array is assumed non-null here.
                mFilter.setOnClickListener { setupCarouselSearchView(catalogProducts!!) }

                mFilterText.setOnClickListener { setupCarouselSearchView(catalogProducts!!) }
                mExitCarouselSearch.setOnClickListener { setupCarouselSearchView(catalogProducts!!) }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }

    }

    /**
     * Toggles between search mode and the normal purchase screen based on whether the search view
     * is currently visible. A new query listener is set on every call and replaces the previous
     * one.
     */
    private fun setupCarouselSearchView(catalogAppProducts: Array<Product>) {
        mSearchView = findViewById(R.id.carousel_search)
        if (mSearchView.visibility == View.VISIBLE) {
            mExitCarouselSearch.visibility = View.GONE
            mSearchView.visibility = View.GONE
            mTitleLogo.visibility = View.VISIBLE
            mFilter.visibility = View.VISIBLE
            mFilterText.visibility = View.VISIBLE
            mPurchaseRestoreMsgOne.visibility = View.VISIBLE
            mPurchaseRestoreMsgTwo.visibility = View.VISIBLE
            mPurchaseNow.visibility = View.VISIBLE
            mRestoreText.visibility = View.VISIBLE


            // Clearing the query and restoring the full, unfiltered list is delayed by 200 ms
            // after the views reappear.
            Handler(Looper.getMainLooper()).postDelayed({
                mSearchView.setQuery("", false)
                mCarouselAdapter.setProducts(catalogAppProducts)
                mCarouselAdapter.filter.filter("")
            }, 200)

        } else {

            mExitCarouselSearch.visibility = View.VISIBLE
            mSearchView.visibility = View.VISIBLE
            mSearchView.requestFocusFromTouch()
            mSearchView.queryHint = "Type keyword"

            mFilter.visibility = View.GONE
            mFilterText.visibility = View.GONE
            mTitleLogo.visibility = View.GONE
            mPurchaseNow.visibility = View.GONE
            mPurchaseRestoreMsgOne.visibility = View.GONE
            mPurchaseRestoreMsgTwo.visibility = View.GONE
            mPurchaseNow.visibility = View.GONE
            mRestoreText.visibility = View.GONE
        }

        mSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                if (TextUtils.isEmpty(newText)) {
                    this@PurchaseActivity.hideSoftKeyboard()
                }
                // The full product array is set again before each filter, so every query is
                // matched against the whole catalog rather than the previous result. Returning
                // false leaves default SearchView handling in place.
                mCarouselAdapter.setProducts(catalogAppProducts)
                mCarouselAdapter.filter.filter(newText)
                return false
            }
        })
    }


    /**
     * Shown when the billing service is unavailable. Because it is non-cancelable, OK is the only
     * way out, and it closes the screen.
     */
    private fun showAlertDialogToUpdatePlayService() {
        val activity = this
        val dialog: Dialog = DialogUtils.getSingleButtonDialog(
                this,
                getString(R.string.billing_unavailable_message),
                "Please make sure you have updated Google Play store, google services and you are logged in with google account in them.",
                "Ok"
        ) { dialog, which -> activity.finish() }
        dialog.setCancelable(false)
        dialog.show()
    }

    override fun onResume() {
        super.onResume()
        isActivityRunning = true
    }

    /**
     * Returns null when the title manager is not connected. The !! throws if the connected state
     * itself is null.
     */
    private fun getTitleManager(): SkyscapeTitleAPI? {
        var titleManager: SkyscapeTitleAPI? = null
        if (mSkyscapeTitleManager.isConnected!!)
            titleManager = mSkyscapeTitleManager.titleManager
        return titleManager
    }

    private fun showTitleUnavailableMessageAndClose() {
        // Skips showing a dialog on an activity that is already finishing, where it could not be
        // attached.
        if (isFinishing) return

        AlertDialog.Builder(this)
                .setMessage(getString(R.string.msg_purchase_unavailable_retry))
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok) { dialog, which -> dialog.dismiss() }
                .setOnDismissListener { }
                .show()
    }


    /**
     * Sets result code 2 and the flag that marks the return as coming from this screen, then
     * finishes and starts HomeActivity. startActivity still works after finish because finishing
     * takes effect asynchronously.
     */
    private fun performPostPurchaseRestoreActions() {

        PrefUtils.setIsFromPurchaseScreen(true)
        var homeIntent = Intent(this@PurchaseActivity, HomeActivity::class.java)
        setResult(2, homeIntent)

        finish()
        startActivity(homeIntent)

    }


    /**
     * Logs a purchase event to Facebook App Events.
     */
    private fun logPurchasedEvent(quantity: Int, itemId: String, currency: String, price: BigDecimal) {

        val params = Bundle()
        params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, quantity)
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Product")
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, itemId)
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency)

        val fbLogger = AppEventsLogger.newLogger(application)
        fbLogger.logPurchase(price, Currency.getInstance(currency), params)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any non-null result data from the options screen (request 2) counts as a completed
        // purchase or restore, whatever the result code.
        if (requestCode == 2 && data != null) {

            performPostPurchaseRestoreActions()
        }
    }

    private fun hideSoftKeyboard() {
        // Without a focused view there is no window token to close the keyboard from, so nothing
        // is done.
        val view = currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    override fun onStart() {
        super.onStart()
        isActivityRunning = true
    }

    override fun onPause() {
        super.onPause()
        isActivityRunning = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disconnects the title manager connected in onCreate; the billing client is not released
        // here, since it belongs to the application.
        mSkyscapeTitleManager.disconnect()
    }

}
