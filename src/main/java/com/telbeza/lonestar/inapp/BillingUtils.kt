/*
 * Builds the product id lists from the loaded title, finds an owned purchase by product, and shows
 * the purchase, error and expiry dialogs. The dialogs read the entitlement that
 * BillingViewModel.parseReceiptResponse stores in PrefUtils. Their renew button goes through
 * openPurchaseScreen, which uses getInAppSubscriptionList to choose between the purchase options
 * and the purchase screen.
 */
package com.telbeza.lonestar.inapp

import android.app.Activity
import android.content.Intent
import com.android.billingclient.api.Purchase
import com.telbeza.lonestar.R
import com.telbeza.lonestar.activities.BaseActivity
import com.telbeza.lonestar.activities.PurchaseActivity
import com.telbeza.lonestar.activities.PurchaseOptionsActivity
import com.telbeza.lonestar.util.DialogUtils
import com.telbeza.lonestar.util.PrefUtils

/**
 * The title's one-time products: the current edition's product, then the first product of each
 * edition. Empty while no title is loaded.
 */
fun getInAppProductList(): ArrayList<String> {
    val productIds = ArrayList<String>()
    val title = BaseActivity.title ?: return productIds
    title.currentEditionInAppProductID?.let { productIds.add(it) }
    title.editions?.forEach { edition ->
        edition.inAppProducts?.firstOrNull()?.productId?.let {
            // contains keeps the first occurrence, so the current edition's product stays in
            // front: with current product P and editions whose first products are Q and P, the
            // list is [P, Q].
            if (!productIds.contains(it)) productIds.add(it)
        }
    }
    return productIds
}

/**
 * The product ids of the title's purchase options (its in-app subscriptions). Empty while no
 * title is loaded or when the title offers none.
 */
fun getInAppSubscriptionList(): ArrayList<String> {
    val productIds = ArrayList<String>()
    // Ids are added in option order and duplicates are kept; openPurchaseScreen only asks whether
    // the list is empty.
    BaseActivity.title?.inAppSubscriptions?.forEach { option -> productIds.add(option.productId) }
    return productIds
}

/**
 * The first purchase whose products include sku, or null.
 */
@JvmName("purchaseForSkuInList")
fun List<Purchase>?.purchaseForSku(sku: String): Purchase? = this?.firstOrNull { it.products.contains(sku) }

/**
 * The Java-facing form, which accepts a null list and returns null for it. Without the JvmName on
 * the extension, both would compile to the same static JVM signature.
 */
fun purchaseForSku(purchases: List<Purchase>?, sku: String): Purchase? = purchases.purchaseForSku(sku)

/**
 * False while the last receipt verification found the purchase or subscription expired; true for
 * everyone else, purchasers and sample users alike.
 */
fun isInAppSubscriptionModelActive(): Boolean = !PrefUtils.isInAppOrSubscriptionPurchasedExpired()

/**
 * A one-button alert titled with the app's short name.
 */
fun showInAppErrorDialog(activity: Activity, message: String) {
    DialogUtils.showAlertDialog(activity, activity.getString(R.string.shortName), message)
}

/**
 * Tells that the purchase or subscription expired and offers to buy again.
 */
fun showPurchaseORRenewInAppDialog(activity: Activity, message: String) {
    DialogUtils.getTwoButtonDialog(
        activity, activity.getString(R.string.shortName), message,
        activity.getString(R.string.label_renew_or_purchase), { _, _ -> openPurchaseScreen(activity) },
        activity.getString(R.string.label_cancel), { dialog, _ -> dialog.dismiss() }
    ).show()
}

/**
 * The expiry dialog of the content screens, with the message the last receipt verification
 * stored. With finishActivity the screen closes once the dialog is gone.
 */
fun showInAppOrSubscriptionExpiredDialog(activity: Activity, finishActivity: Boolean) {
    // parseReceiptResponse stores the server's text, or this same generic text, on expiry and
    // clears it on success, so the fallback covers a message that was never stored or was cleared.
    val message = PrefUtils.getRenewSubscriptionOrPurchaseMessage().ifEmpty {
        activity.getString(R.string.msg_inapp_or_subscription_expired)
    }
    val dialog = DialogUtils.getTwoButtonDialog(
        activity, activity.getString(R.string.shortName), message,
        activity.getString(R.string.label_renew_or_purchase), { _, _ -> openPurchaseScreen(activity) },
        activity.getString(R.string.label_cancel), { dialog, _ -> dialog.dismiss() }
    )
    if (finishActivity) {
        // The listener runs however the dialog closes, so the screen ends whichever button or back
        // press closes it.
        dialog.setOnDismissListener { activity.finish() }
    }
    dialog.show()
}

/**
 * Opens the purchase options when the title offers subscriptions, else the purchase screen,
 * unless the user is on that screen already. Request code 2 is the one the home screen handles.
 */
private fun openPurchaseScreen(activity: Activity) {
    val screen = when {
        // A return inside when leaves the function, so nothing opens. This case comes first so the
        // options screen never starts itself, while the purchase screen still moves on to the
        // options screen when subscriptions exist.
        activity is PurchaseOptionsActivity -> return
        getInAppSubscriptionList().isNotEmpty() -> PurchaseOptionsActivity::class.java
        activity is PurchaseActivity -> return
        else -> PurchaseActivity::class.java
    }
    val intent = Intent(activity, screen)
    intent.putExtra("show_carousel", false)
    activity.startActivityForResult(intent, 2)
}
