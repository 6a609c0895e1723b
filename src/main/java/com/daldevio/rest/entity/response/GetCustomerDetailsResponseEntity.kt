/*
 * Gson fills this from a customer details reply: email, Long point totals, and a nested
 * ReferralCodeDetails read from `referral_code`.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

internal data class GetCustomerDetailsResponseEntity(
    @SerializedName("email") val email: String,
    @SerializedName("points_earned") val pointsEarned: Long,
    @SerializedName("points_balance") val pointsBalance: Long,
    @SerializedName("referral_code") val referralCodeDetails: ReferralCodeDetails
)
