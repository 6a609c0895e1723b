package com.daldevio.subscriptions

import com.daldevio.subscriptions.R.string as StringRes

/**
 * titleRes holds a string resource id, and ordinal follows declaration order.
 */
enum class SubscriptionsTabs(val titleRes: Int) {
    UPCOMING_ORDER(StringRes.subscriptions_tab_upcoming_orders),
    LISTS(StringRes.subscriptions_tab_lists)
}
