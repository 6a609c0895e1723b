/*
 * Lists the subscription screen tabs, each holding the string resource id of its title.
 */
package com.daldevio.subscriptions

import com.daldevio.subscriptions.R

enum class SubscriptionsTabs(val titleRes: Int) {
    UPCOMING_ORDER(R.string.subscriptions_tab_upcoming_orders),
    LISTS(R.string.subscriptions_tab_lists)
}
