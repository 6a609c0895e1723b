/*
 * Holds a user's referral summary: link, optional discount code, total earned and past referrals.
 */
package com.daldevio.datasources.entity

data class UserReferralDataEntity(
    val id: String,
    val email: String,
    val referralLink: String,
    val discountCode: String?,
    val totalEarned: Double,
    val pastReferrals: List<UserPastReferralEntity>
)
