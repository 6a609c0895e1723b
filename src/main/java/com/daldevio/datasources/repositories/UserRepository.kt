/*
 * Declares suspend calls for sending referral emails, fetching a referrer's details and deleting
 * an account by its three user identifiers.
 */
package com.daldevio.datasources.repositories

import com.daldevio.datasources.entity.UserReferralDataEntity

interface UserRepository {

    suspend fun sendReferralEmails(email: String, emails: String)

    suspend fun getReferrerDetails(email: String, firstName: String, lastName: String): UserReferralDataEntity

    suspend fun deleteAccount(email: String, firebaseUserId: String, puraUserId: String)
}
