/*
 * Referral code statistics: the code, its share and order counts, and each completed referral
 * customer, with JSON keys mapped by Gson.
 */
package com.daldevio.rest.services.referfriend

import com.google.gson.annotations.SerializedName

data class ReferralCodeDetails(
    @SerializedName("code") val code: String,
    @SerializedName("shares") val codeShares: Int,
    @SerializedName("orders") val orders: Int,
    @SerializedName("completed_referral_customers") val completedReferralCustomers: List<CompletedReferralCustomer>
)
