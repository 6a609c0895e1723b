/*
 * Gson-mapped card summary for a payment method: brand, expiry month and year, and last four
 * digits.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

data class RechargePaymentDetailsDto(
    @SerializedName("brand") val brand: String,
    @SerializedName("exp_month") val expMonth: Int,
    @SerializedName("exp_year") val expYear: Int,
    @SerializedName("last4") val last4: String
)
