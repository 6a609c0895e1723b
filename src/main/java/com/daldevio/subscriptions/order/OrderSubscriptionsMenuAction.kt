/*
 * Names the menu actions passed to onMenuAction callbacks for subscription items.
 */
package com.daldevio.subscriptions.order

enum class OrderSubscriptionsMenuAction {
    CHANGE_FREQUENCY,
    UNSUBSCRIBE,
}
