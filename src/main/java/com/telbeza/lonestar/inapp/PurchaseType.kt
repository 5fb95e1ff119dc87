/*
 * BillingViewModel.buy compares an option's type only with INAPP's value, so any other type counts
 * as a subscription.
 */
package com.telbeza.lonestar.inapp

/**
 * The kind of a purchase option, as the "mType" of the title's in-app subscriptions names it: a
 * one-time product or a subscription. The values are the store's product types.
 */
enum class PurchaseType(val value: String) {
    INAPP("inapp"),
    SUBS("subs")
}
