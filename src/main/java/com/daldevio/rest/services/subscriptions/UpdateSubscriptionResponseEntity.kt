package com.daldevio.rest.services.subscriptions

import unnamed.JsonField

/**
 * subscription is non-null with no default, so every instance holds a SubscriptionDto.
 */
data class UpdateSubscriptionResponseEntity(
    @field:JsonField("subscription")
    val subscription: SubscriptionDto
)
