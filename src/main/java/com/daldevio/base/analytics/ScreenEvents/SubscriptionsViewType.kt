/*
 * SubscriptionScreenViewedEvent sends the values upcoming_orders and lists as its view_type
 * property.
 */
package com.daldevio.base.analytics.ScreenEvents

enum class SubscriptionsViewType(val value: String) {
    UPCOMING_ORDERS("upcoming_orders"), LISTS("lists");
}
