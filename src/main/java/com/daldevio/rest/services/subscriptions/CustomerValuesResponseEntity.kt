/*
 * Wraps the customer values payload; its one field defaults to null, so callers must handle its
 * absence.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

data class CustomerValuesResponseEntity(
    @SerializedName("subscriptionDiscountGrandfathered") val subscriptionDiscountGrandfathered: SubscriptionDiscountGrandfatheredDto? = null,
)
