package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

/**
 * Standard request body for updating a subscription status.
 */
data class CancelSubscriptionRequest(
    @SerializedName("status")
    val status: String
)
