/*
 * Optional cancellation date string and activeAtCutoffDate flag, both defaulting to null and keyed
 * in camelCase.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

data class SubscriptionDiscountGrandfatheredDto(
    @SerializedName("cancellationDate") val cancellationDate: String?=null,
    @SerializedName("activeAtCutoffDate") val activeAtCutoffDate: Boolean?=null
)
