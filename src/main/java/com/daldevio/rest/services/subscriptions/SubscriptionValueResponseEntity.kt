package com.daldevio.rest.services.subscriptions

import unnamed.Json

/**
 * Its key is camelCase, unlike the snake_case keys in SubscriptionDto.
 */
data class SubscriptionValueResponseEntity(
    @Json("autoSwapQueue")
    val autoSwapQueue: Boolean
)
