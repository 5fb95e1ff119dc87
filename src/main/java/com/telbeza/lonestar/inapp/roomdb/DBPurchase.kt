package com.telbeza.lonestar.inapp.roomdb

/**
 * One store purchase as it is posted to the store server for receipt verification. receiptData is
 * the purchase's JSON as the store reported it; orderId is null when the store gave none.
 */
data class DBPurchase(
    val packageName: String,
    val purchaseToken: String,
    val productId: String,
    val orderId: String?,
    val receiptData: String
)
