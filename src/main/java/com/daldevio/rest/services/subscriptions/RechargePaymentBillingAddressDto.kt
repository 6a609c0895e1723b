/*
 * Gson-mapped billing address of a payment method; the JSON key country_code maps to countryCode.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so any part of the address may be missing.
 */
data class RechargePaymentBillingAddressDto(
    @SerializedName("address1") val address1: String?,
    @SerializedName("address2") val address2: String?,
    @SerializedName("city") val city: String?,
    @SerializedName("province") val province: String?,
    @SerializedName("zip") val zip: String?,
    @SerializedName("country_code") val countryCode: String?
)
