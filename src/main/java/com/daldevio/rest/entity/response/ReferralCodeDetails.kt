/*
 * Gson fills this summary of a referral code from JSON. Each property is bound by name to its
 * @SerializedName key, so JSON "shares" fills codeShares.
 */
package com.daldevio.rest.entity.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ReferralCodeDetails(
    @SerializedName("code")
    val code: String,
    @SerializedName("shares")
    val codeShares: Int,
    @SerializedName("orders")
    val orders: Int,
    @SerializedName("completed_referral_customers")
    val completedReferralCustomers: List<CompletedReferralCustomer>
)
