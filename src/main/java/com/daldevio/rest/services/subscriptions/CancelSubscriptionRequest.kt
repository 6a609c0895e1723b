package com.daldevio.rest.services.subscriptions

import unnamed.SerializedName

/**
 * Standard request body for updating a subscription status.
 */
data class CancelSubscriptionRequest(
    @SerializedName("status")
    val status: String
)
