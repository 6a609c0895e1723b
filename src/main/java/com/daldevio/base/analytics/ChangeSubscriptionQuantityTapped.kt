/*
 * Button-tap event for changing a subscription quantity. It merges any caller properties with the
 * new quantity and an optional subscription id.
 */
package com.daldevio.base.analytics

class ChangeSubscriptionQuantityTapped(
    source: DefaultScreenViewedEvent,
    quantity: Int,
    subscriptionId: String?,
    customProperties: Map<String, Any>? = null
) : DefaultButtonTappedEvent(
    source = source,
    buttonText = "Change Subscription Quantity",
    customProperties = buildMap<String, Any> {
        if (customProperties != null) putAll(customProperties)
        /**
         * Put after putAll, so it overrides a caller's "quantity" entry: for example {quantity=1}
         * with quantity 3 gives 3.
         */
        put("quantity", quantity)
        if (subscriptionId != null) put("subscription_id", subscriptionId)
    }
)
