/*
 * Button-tap event for a subscription queue toggle, with the subscription id and the toggle's new
 * state attached as custom properties.
 */
package com.daldevio.base.analytics

class EditSubscriptionQueueToggleTapped(
    source: DefaultScreenViewedEvent,
    subscriptionId: Int,
    newState: Boolean,
    buttonText: String = "Edit Subscription Queue Toggle"
) : DefaultButtonTappedEvent(
    source = source,
    buttonText = buttonText,
    customProperties = mapOf(
        "subscription_id" to subscriptionId,
        "new_state" to newState
    )
)
