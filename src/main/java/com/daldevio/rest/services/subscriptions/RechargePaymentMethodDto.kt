/*
 * Gson-mapped payment method that nests card details and a billing address; the JSON key default
 * becomes isDefault.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

/**
 * Of all fields only include is declared nullable; when present it holds related addresses.
 */
data class RechargePaymentMethodDto(
    @SerializedName("id") val id: Long,
    @SerializedName("default") val isDefault: Boolean,
    @SerializedName("payment_type") val paymentType: String,
    @SerializedName("payment_details") val paymentDetails: RechargePaymentDetailsDto,
    @SerializedName("billing_address") val billingAddress: RechargePaymentBillingAddressDto,
    @SerializedName("status") val status: String,
    @SerializedName("include") val include: RechargePaymentMethodIncludeDto?
)
