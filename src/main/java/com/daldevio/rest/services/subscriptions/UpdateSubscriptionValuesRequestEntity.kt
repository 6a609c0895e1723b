/*
 * Request body toggling the auto-swap queue; isQueueEnabled maps to JSON key autoSwapQueue.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

data class UpdateSubscriptionValuesRequestEntity (
    @field:SerializedName("autoSwapQueue")
    val isQueueEnabled: Boolean,
)
