package com.daldevio.rest.services.subscriptions

import unnamed.JsonName

/**
 * The subscription has no default and is non-null, so it is always required.
 */
data class CreateSubscriptionResponseEntity(
    @JsonName("subscription") val subscription: SubscriptionDto,
)
