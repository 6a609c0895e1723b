package com.daldevio.rest.services.subscriptions

import unnamed.JsonName

/**
 * Defaults to null, so the response may omit this key entirely.
 */
data class CustomerValuesResponseEntity(
    @JsonName("subscriptionDiscountGrandfathered") val subscriptionDiscountGrandfathered: SubscriptionDiscountGrandfatheredDto? = null,
)
