/*
 * Purchases go from buy through launchPurchase into buyEvent, whose observer runs the store's
 * billing flow. restore and verifyPurchases post the owned purchases and hand the server's answer
 * back in receiptVerificationSuccessResponse, which a screen passes to parseReceiptResponse. That
 * method writes the entitlement to PrefUtils and reports through the inApp events, so the
 * entitlement changes only after verification answers. Owned purchases and product details come
 * from the application's billing client lifecycle, not from this instance.
 */
package com.telbeza.lonestar.inapp

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.google.gson.Gson
import com.telbeza.lonestar.BooleanSingleEvent
import com.telbeza.lonestar.R
import com.telbeza.lonestar.StandaloneApplication
import com.telbeza.lonestar.api.WebServiceManager
import com.telbeza.lonestar.inapp.roomdb.DBPurchase
import com.telbeza.lonestar.models.ReceiptApiResponse
import com.telbeza.lonestar.repository.SkyscapeTitleManager
import com.telbeza.lonestar.repository.models.InAppSubscription
import com.telbeza.lonestar.util.PrefUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A screen's purchase logic: starts purchase flows, posts the owned purchases to the store server
 * for verification and turns the server's answer into the entitlement. The user's access comes
 * only from that answer.
 */
class BillingViewModel : ViewModel() {

    private val billingClientLifecycle: BillingClientLifecycle =
        StandaloneApplication.getAppInstance().billingClientLifecycle

    /**
     * A plain LiveData, so it keeps the last request and a screen that observes later still reads
     * it when verification answers.
     */
    val purchaseEvent = MutableLiveData<PurchaseEvent>()
    /**
     * As a single event, a screen recreated after the flow was launched does not launch it again.
     */
    val buyEvent = SingleLiveEvent<BillingFlowParams>()
    val alreadySubscribedCurrentEvent = SingleLiveEvent<Unit>()
    val alreadySubscribedOtherEvent = SingleLiveEvent<Unit>()
    val noActivePurchases = SingleLiveEvent<Boolean>()
    val loading = MutableLiveData<BooleanSingleEvent>()

    /**
     * The owned purchases, once the server found one of them valid; they may now be acknowledged.
     */
    val verifiedPurchases = SingleLiveEvent<List<Purchase>>()
    /**
     * Both answers are set with postValue, so the web service callbacks may run on any thread.
     */
    val receiptVerificationSuccessResponse = SingleLiveEvent<ReceiptApiResponse>()
    val receiptVerificationErrorMessage = SingleLiveEvent<String>()
    // The outcome reaches a screen that observes after parseReceiptResponse ran, as the home screen
    // does with the saved answer when offline.
    val inAppValidStatus = SingleLiveEvent<Boolean>(true)
    val inAppExpiredMessage = SingleLiveEvent<String>(true)
    val inAppErrorMessage = SingleLiveEvent<String>(true)

    /**
     * Buys the product directly. No caller passes an old product to replace.
     */
    fun buy(sku: String, oldSku: String?) {
        purchaseEvent.value = PurchaseEvent.PURCHASE
        launchPurchase(sku)
    }

    /**
     * Buys one of the purchase options, unless the user already owns it or owns another
     * subscription among the options.
     */
    fun buy(sku: String, purchaseOptions: ArrayList<InAppSubscription>) {
        purchaseEvent.value = PurchaseEvent.PURCHASE
        // May be null; purchaseForSku on a null list returns null, so the user then counts as
        // owning nothing.
        val owned = billingClientLifecycle.purchases.value
        if (owned.purchaseForSku(sku) != null) {
            alreadySubscribedCurrentEvent.value = Unit
        } else if (purchaseOptions.any {
                // Only other options whose type is not INAPP block the purchase, and a missing
                // type counts as a subscription. Owning a one-time product does not stop buying a
                // subscription, but owning subscription B stops buying subscription A.
                it.productId != sku && it.type != PurchaseType.INAPP.value && owned.purchaseForSku(it.productId) != null
            }) {
            alreadySubscribedOtherEvent.value = Unit
        } else {
            launchPurchase(sku)
        }
    }

    private fun launchPurchase(sku: String) {
        val productDetails = billingClientLifecycle.skusWithSkuDetails.value?.get(sku)
        // A product with no entry in the details map ends the purchase here without setting
        // buyEvent.
        if (productDetails == null) {
            Log.e(TAG, "launchPurchase: the store reported no product $sku")
            return
        }
        val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
        // A subscription needs an offer token and the first offer is used; one-time products have
        // no subscription offers and get none.
        productDetails.subscriptionOfferDetails?.firstOrNull()?.let { productDetailsParams.setOfferToken(it.offerToken) }
        buyEvent.value = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productDetailsParams.build()))
            .build()
    }

    /**
     * Verifies the owned purchases again, or reports that there are none.
     */
    fun restore() {
        purchaseEvent.value = PurchaseEvent.RESTORE
        // A null or empty list skips the server call entirely.
        if (billingClientLifecycle.purchases.value.isNullOrEmpty()) {
            noActivePurchases.value = true
        } else {
            verifyPurchases()
        }
    }

    /**
     * Posts the owned purchases to the store server. Its answer arrives in
     * receiptVerificationSuccessResponse, or an error message in receiptVerificationErrorMessage.
     */
    fun verifyPurchases() {
        // Unlike restore, no purchases means no event and no loading change.
        val purchases = billingClientLifecycle.purchases.value ?: return
        // One entry per product of each purchase; a purchase with two products gives two entries
        // that share its token.
        val dbPurchases = purchases.flatMap { purchase ->
            purchase.products.map { productId ->
                DBPurchase(purchase.packageName, purchase.purchaseToken, productId, purchase.orderId, purchase.originalJson)
            }
        }
        // Uses setValue, so verifyPurchases must be called on the main thread.
        loading.value = BooleanSingleEvent(true)
        WebServiceManager.INSTANCE.postReceiptDataToServer(dbPurchases, { response ->
            loading.postValue(BooleanSingleEvent(false))
            receiptVerificationSuccessResponse.postValue(response)
        }, { message ->
            loading.postValue(BooleanSingleEvent(false))
            // A null server message falls back to the generic verification error.
            receiptVerificationErrorMessage.postValue(
                message ?: StandaloneApplication.getAppContext().getString(R.string.msg_receipt_verify_err)
            )
        })
    }

    /**
     * Applies the server's answer. A receipt that is not expired, by the server's word and by its
     * expiry date, keeps the entitlement: the purchase is stored as the customer's receipt, which
     * makes the user a purchaser, and the answer is kept for offline starts. Receipts that are all
     * expired mark the purchase expired. Any other answer is an error.
     */
    fun parseReceiptResponse(response: ReceiptApiResponse?, titleManager: SkyscapeTitleManager?, purchases: List<Purchase>?) {
        val context = StandaloneApplication.getAppContext()
        val receipts = response?.data.orEmpty()
        // The status matches in any case; a success without receipts is still treated as an error.
        if (response == null || !"success".equals(response.status, ignoreCase = true) || receipts.isEmpty()) {
            inAppValidStatus.value = false
            inAppErrorMessage.value = response?.message?.takeIf { it.isNotEmpty() }
                ?: context.getString(R.string.msg_receipt_verify_err)
            return
        }
        val customerId = PrefUtils.getSkyscapeCustomerId()
        // Nothing is written to the title store unless the title manager is connected; the
        // PrefUtils entitlement below is written either way.
        val titleAPI = if (titleManager != null && titleManager.isConnected) titleManager.titleManager else null
        // Saved before the receipts are judged, so an expired answer is kept as well.
        titleAPI?.saveReceiptVerificationAPIResponse(customerId, Gson().toJson(response))

        // The first usable receipt wins. With receipts A (IsExpired true), B (IsExpired false,
        // expiry yesterday) and C (neither), C is taken. A receipt without ProductId is never
        // taken.
        val receipt = receipts.firstOrNull { it.productId != null && !it.isExpired && !isPast(it.expiryDate) }
        if (receipt != null) {
            // Null when the matching purchase is not among those passed in. The receipt data is
            // then not saved, yet the entitlement below is still set.
            val purchase = purchases.purchaseForSku(receipt.productId)
            if (titleAPI != null) {
                if (purchase != null) titleAPI.saveReceiptData(customerId, purchase.originalJson)
                PrefUtils.markReceiptAvailable(titleAPI.checkIfReceiptAvailable(customerId))
            }
            PrefUtils.setPurchasedProductId(receipt.productId)
            // The edition is the text after the last dot: an id ending in ".pro" gives "pro". An
            // id without a dot gives the whole id, because lastIndexOf returns -1.
            PrefUtils.setPurchasedEdition(receipt.productId.substring(receipt.productId.lastIndexOf('.') + 1))
            PrefUtils.setPurchasedTransactionId(receipt.orderId)
            PrefUtils.setPurchasedTransactionDate(receipt.purchaseDate)
            PrefUtils.markInAppOrSubscriptionPurchasedExpired(false)
            PrefUtils.setRenewSubscriptionOrPurchaseMessage("")
            // All passed purchases are handed on, not only the one matching the receipt.
            if (purchases != null) verifiedPurchases.value = purchases
            inAppValidStatus.value = true
        } else {
            val message = response.message?.takeIf { it.isNotEmpty() }
                ?: context.getString(R.string.msg_inapp_or_subscription_expired)
            // Read by isInAppSubscriptionModelActive and by the expiry dialog in BillingUtils.
            PrefUtils.markInAppOrSubscriptionPurchasedExpired(true)
            PrefUtils.setRenewSubscriptionOrPurchaseMessage(message)
            inAppValidStatus.value = false
            inAppExpiredMessage.value = message
        }
    }

    /**
     * True when the date ("yyyy-MM-ddTHH:mm:ss", a trailing "Z" or fraction ignored) lies before
     * now. A missing or unreadable date is not past.
     */
    private fun isPast(date: String?): Boolean {
        if (date.isNullOrEmpty()) return false
        return try {
            // "2030-01-31T10:00:00.500Z" becomes "2030-01-31 10:00:00.500" and parse stops after
            // the seconds, so the fraction is ignored. The date is read in the device's default
            // time zone.
            val expiry = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date.replace("T", " ").replace("Z", ""))
            expiry != null && expiry.before(Date())
        } catch (e: ParseException) {
            Log.e(TAG, "isPast: $date")
            false
        }
    }

    companion object {
        private const val TAG = "BillingViewModel"
    }
}
