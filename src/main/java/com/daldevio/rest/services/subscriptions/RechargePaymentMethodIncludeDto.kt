/*
 * Wraps the list of addresses nested under a payment method's include key.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

data class RechargePaymentMethodIncludeDto(
    @SerializedName("addresses") val addresses: List<RechargeAddressDto>
)
