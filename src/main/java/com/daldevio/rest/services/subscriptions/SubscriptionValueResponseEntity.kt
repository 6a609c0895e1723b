/*
 * Holds one autoSwapQueue Boolean, mapped to JSON by Gson.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

data class SubscriptionValueResponseEntity(
    @SerializedName("autoSwapQueue")
    val autoSwapQueue: Boolean
)
