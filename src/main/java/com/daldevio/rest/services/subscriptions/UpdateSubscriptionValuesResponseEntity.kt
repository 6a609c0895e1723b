package com.daldevio.rest.services.subscriptions

import unnamed.JsonField

/**
 * Matches the request shape, with autoSwapQueue read into isQueueEnabled, which is required and
 * non-null.
 */
data class UpdateSubscriptionValuesResponseEntity (
    @field:JsonField("autoSwapQueue")
    val isQueueEnabled: Boolean,
)
