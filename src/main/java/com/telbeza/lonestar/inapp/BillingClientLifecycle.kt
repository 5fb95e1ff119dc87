/*
 * Keeps one Play Billing client for the application and exposes its results as LiveData. On each
 * onCreate from an observing lifecycle, it builds the client once and then either queries again if
 * the client is ready or starts a connection unless one is pending. onBillingSetupFinished runs
 * the same two queries when setup succeeds. Product queries merge into a shared map and post a
 * copy, while the purchase query waits for both product types before posting. Flows started by
 * launchBillingFlow report back in onPurchasesUpdated, which merges the result into purchases by
 * token. Callers then acknowledge each purchase through acknowledgePurchase.
 */
package com.telbeza.lonestar.inapp

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.telbeza.lonestar.activities.BaseActivity

/**
 * The app's one connection to the store's billing service, shared by every screen that adds it
 * as a lifecycle observer. Each new observer (re)connects or, when connected, asks again for the
 * title's products and the user's purchases. The connection is never ended by one screen, since
 * others still use it.
 */
class BillingClientLifecycle(private val application: Application) : DefaultLifecycleObserver,
    PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Details of the title's products, by product id.
     */
    val skusWithSkuDetails = MutableLiveData<Map<String, ProductDetails>>()

    /**
     * The purchases the user owns, set after each query and each completed purchase.
     */
    val purchases = MutableLiveData<List<Purchase>>()

    /**
     * The purchases of a purchase flow the user just completed.
     */
    val purchaseUpdateEvent = SingleLiveEvent<List<Purchase>>()
    /**
     * Carries the store's debug message for any update that is not OK, including a null purchase
     * list.
     */
    val purchaseFailureUpdate = SingleLiveEvent<String>()
    /**
     * Posted only when setup reports BILLING_UNAVAILABLE; other setup errors are only logged.
     */
    val billingUnavailable = SingleLiveEvent<Unit>()
    /**
     * Posted after both purchase queries answer, even if one of them failed.
     */
    val existingPurchasesQueried = SingleLiveEvent<Unit>()

    /**
     * Collects product details across all queries, so INAPP and SUBS answers add to one map
     * instead of replacing each other.
     */
    private val productDetails = HashMap<String, ProductDetails>()
    private var billingClient: BillingClient? = null
    /**
     * Keeps a second observer from starting another connection while one is still pending.
     */
    private var connecting = false

    override fun onCreate(owner: LifecycleOwner) {
        // The client is built only once; later calls reuse it even after a disconnect.
        val client = billingClient ?: BillingClient.newBuilder(application)
            .setListener(this)
            .enablePendingPurchases()
            .build()
            .also { billingClient = it }
        if (client.isReady) {
            queryProductDetails()
            queryPurchases()
        } else if (!connecting) {
            connecting = true
            client.startConnection(this)
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Cleared on every result, so a failed setup lets the next onCreate try again.
        connecting = false
        when (billingResult.responseCode) {
            BillingResponseCode.OK -> {
                queryProductDetails()
                queryPurchases()
            }
            BillingResponseCode.BILLING_UNAVAILABLE -> billingUnavailable.postValue(Unit)
            else -> Log.e(TAG, "onBillingSetupFinished: ${billingResult.debugMessage}")
        }
    }

    override fun onBillingServiceDisconnected() {
        // The next screen that observes this connects again.
        connecting = false
    }

    /**
     * Asks for the title's one-time products and its purchase options, each with its store type.
     */
    private fun queryProductDetails() {
        // The sets drop duplicate ids and keep their order. Options whose type equals
        // PurchaseType.INAPP.value join the one-time products, and every other type is queried as
        // a subscription.
        val oneTimeProducts = LinkedHashSet(getInAppProductList())
        val subscriptions = LinkedHashSet<String>()
        BaseActivity.title?.inAppSubscriptions?.forEach { option ->
            if (option.type == PurchaseType.INAPP.value) oneTimeProducts.add(option.productId)
            else subscriptions.add(option.productId)
        }
        queryProductDetails(oneTimeProducts, ProductType.INAPP)
        queryProductDetails(subscriptions, ProductType.SUBS)
    }

    private fun queryProductDetails(productIds: Set<String>, productType: String) {
        val client = billingClient ?: return
        // A type with no ids is skipped, so it sends no request and posts nothing.
        if (productIds.isEmpty()) return
        val products = productIds.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(productType).build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        client.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingResponseCode.OK) {
                // Callbacks for the two product types may overlap, so the map is guarded. A copy
                // is posted so that observers never see later changes to the map.
                synchronized(productDetails) {
                    productDetailsList.forEach { productDetails[it.productId] = it }
                    skusWithSkuDetails.postValue(HashMap(productDetails))
                }
            } else {
                Log.e(TAG, "queryProductDetails: ${billingResult.debugMessage}")
            }
        }
    }

    /**
     * Asks for the owned one-time products and subscriptions, and sets purchases once both
     * answered.
     */
    private fun queryPurchases() {
        val client = billingClient ?: return
        val owned = ArrayList<Purchase>()
        // Counts the answers, because the two queries finish independently. The list is posted
        // only on the second answer, so observers get one combined list.
        var answers = 0
        for (productType in listOf(ProductType.INAPP, ProductType.SUBS)) {
            val params = QueryPurchasesParams.newBuilder().setProductType(productType).build()
            client.queryPurchasesAsync(params) { billingResult, purchaseList ->
                synchronized(owned) {
                    if (billingResult.responseCode == BillingResponseCode.OK) {
                        owned.addAll(purchaseList)
                    } else {
                        Log.e(TAG, "queryPurchases: ${billingResult.debugMessage}")
                    }
                    answers++
                    if (answers == 2) {
                        purchases.postValue(owned)
                        existingPurchasesQueried.postValue(Unit)
                    }
                }
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchasesList: List<Purchase>?) {
        if (billingResult.responseCode == BillingResponseCode.OK && purchasesList != null) {
            val updated = ArrayList<Purchase>()
            // Old purchases whose token appears in the update are dropped, and the update is
            // appended. For example, [A, B] with update [B', C], where B' shares B's token, gives
            // [A, B', C].
            purchases.value?.filterTo(updated) { old -> purchasesList.none { it.purchaseToken == old.purchaseToken } }
            updated.addAll(purchasesList)
            purchases.postValue(updated)
            purchaseUpdateEvent.postValue(purchasesList)
        } else {
            purchaseFailureUpdate.postValue(billingResult.debugMessage)
        }
    }

    /**
     * Shows the store's purchase flow and returns the store's response code.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Int {
        val client = billingClient
        // Returns SERVICE_DISCONNECTED without calling the store when there is no ready client.
        if (client == null || !client.isReady) {
            Log.e(TAG, "launchBillingFlow: billing client not ready")
            return BillingResponseCode.SERVICE_DISCONNECTED
        }
        val billingResult = client.launchBillingFlow(activity, params)
        if (billingResult.responseCode != BillingResponseCode.OK) {
            Log.e(TAG, "launchBillingFlow: ${billingResult.debugMessage}")
        }
        return billingResult.responseCode
    }

    /**
     * Tells the store the user got what the purchase paid for; the store refunds purchases left
     * unacknowledged.
     */
    fun acknowledgePurchase(purchaseToken: String) {
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
        // Does nothing when no client has been built yet, and failures are only logged.
        billingClient?.acknowledgePurchase(params) { billingResult ->
            if (billingResult.responseCode != BillingResponseCode.OK) {
                Log.e(TAG, "acknowledgePurchase: ${billingResult.debugMessage}")
            }
        }
    }

    companion object {
        private const val TAG = "BillingClientLifecycle"
    }
}
