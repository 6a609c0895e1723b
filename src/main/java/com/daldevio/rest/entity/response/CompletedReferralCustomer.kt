package com.daldevio.rest.entity.response

import androidx.annotation.Keep
import unnamed.hba

@Keep
data class CompletedReferralCustomer(
    @field:hba("email")
    val email: String,
    @field:hba("referral_points_contributed")
    val contributedPoints: Long,
    @field:hba("last_seen_at")
    val lastSeen: String
)
