/*
 * Describes one customer in a referral reply, and Gson maps its snake_case keys onto camelCase
 * properties.
 */
package com.daldevio.rest.entity.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * lastSeen keeps the last_seen_at value as a plain String.
 */
@Keep
data class CompletedReferralCustomer(
    @field:SerializedName("email")
    val email: String,
    @field:SerializedName("referral_points_contributed")
    val contributedPoints: Long,
    @field:SerializedName("last_seen_at")
    val lastSeen: String
)
