/*
 * Customer referral summary decoded by Gson, with points totals and the code's shares, orders and
 * completed customers nested under the "referral_code" key.
 */
package com.daldevio.rest.services.referfriend

import com.google.gson.annotations.SerializedName

data class GetCustomerDetailsResponseEntity(
    @SerializedName("email") val email: String,
    @SerializedName("points_earned") val pointsEarned: Long,
    @SerializedName("points_balance") val pointsBalance: Long,
    @SerializedName("referral_code") val referralCodeDetails: ReferralCodeDetails
)
