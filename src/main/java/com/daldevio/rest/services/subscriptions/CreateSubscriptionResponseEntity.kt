/*
 * Wraps the created subscription, which the JSON nests under a subscription key.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

data class CreateSubscriptionResponseEntity(
    @SerializedName("subscription") val subscription: SubscriptionDto,
)
