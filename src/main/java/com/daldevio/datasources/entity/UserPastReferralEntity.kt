/*
 * Represents a past referral keyed by email. Equality and hashing ignore status, which the
 * two-argument constructor sets and which throws if it is read before being assigned.
 */
package com.daldevio.datasources.entity

data class UserPastReferralEntity(val email: String) {
    lateinit var status: PastReferralStatus

    constructor(email: String, status: PastReferralStatus) : this(email) {
        this.status = status
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserPastReferralEntity) return false

        if (email != other.email) return false

        return true
    }

    override fun hashCode(): Int {
        return email.hashCode()
    }
}
