/*
 * Response body returning the auto-swap queue flag, read from JSON key autoSwapQueue.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

data class UpdateSubscriptionValuesResponseEntity (
    @field:SerializedName("autoSwapQueue")
    val isQueueEnabled: Boolean,
)
