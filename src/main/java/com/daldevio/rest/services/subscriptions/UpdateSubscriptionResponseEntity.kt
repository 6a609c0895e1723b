/*
 * Response body wrapping the updated subscription under the JSON key subscription.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

data class UpdateSubscriptionResponseEntity(
    @field:SerializedName("subscription")
    val subscription: SubscriptionDto
)
