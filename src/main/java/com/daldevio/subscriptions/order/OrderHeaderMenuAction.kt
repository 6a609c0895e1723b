/*
 * Enumerates the three actions an order header menu can trigger.
 */
package com.daldevio.subscriptions.order

enum class OrderHeaderMenuAction {
    EDIT_ADDRESS,
    EDIT_PAYMENT_INFO,
    ENTER_PROMO_CODE,
}
