package com.daldevio.rest.services.subscriptions

import unnamed.JsonField

/**
 * isQueueEnabled is sent under the JSON key autoSwapQueue, and renaming the property leaves that
 * key unchanged.
 */
data class UpdateSubscriptionValuesRequestEntity (
    @field:JsonField("autoSwapQueue")
    val isQueueEnabled: Boolean,
)
