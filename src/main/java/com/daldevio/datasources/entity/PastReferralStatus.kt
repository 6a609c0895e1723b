/*
 * Lists the three states a past referral can carry.
 */
package com.daldevio.datasources.entity

enum class PastReferralStatus {
    SENT,
    PENDING,
    SUCCESS
}
