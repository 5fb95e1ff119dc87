/*
 * The buy methods set PURCHASE and restore sets RESTORE in purchaseEvent.
 */
package com.telbeza.lonestar.inapp

/**
 * What the user last asked the billing view model for, so a screen can tell a purchase from a
 * restore when the receipt turns out valid.
 */
enum class PurchaseEvent {
    PURCHASE,
    RESTORE
}
