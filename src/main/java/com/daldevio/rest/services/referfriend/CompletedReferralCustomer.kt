/*
 * One completed referral: the referred customer's email, the points they contributed, and their
 * last-seen time kept as a raw string.
 */
package com.daldevio.rest.services.referfriend

import com.google.gson.annotations.SerializedName

data class CompletedReferralCustomer(
    @SerializedName("email") val email: String,
    @SerializedName("referral_points_contributed") val contributedPoints: Long,
    @SerializedName("last_seen_at") val lastSeen: String
)
