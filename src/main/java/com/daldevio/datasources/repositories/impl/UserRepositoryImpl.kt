/*
 * Runs the signed-in user's account and refer-a-friend REST calls, and is bound to the userSession
 * scope. Each method calls a service obtained from apiProvider and passes the response to
 * handleRestResponse with a call-type label. On Success it logs or returns the mapped data, and on
 * Failure it rethrows the failure's throwable so the caller sees the error. Account deletion picks
 * its endpoint from a remote feature flag. Referrer lookup makes two requests in a fixed order and
 * merges their results.
 */
package com.daldevio.datasources.repositories.impl

import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.requireNotBlank
import com.daldevio.datasources.R
import com.daldevio.datasources.entity.UserReferralDataEntity
import com.daldevio.datasources.mappers.UserReferralMapper
import com.daldevio.datasources.repositories.UserRepository
import com.daldevio.rest.apiprovider.ApiProvider
import com.daldevio.rest.services.referfriend.GetCustomerDetailsResponseEntity
import com.daldevio.rest.services.referfriend.IdentifyReferrerRequestEntity
import com.daldevio.rest.services.referfriend.IdentifyReferrerResponseEntity
import com.daldevio.rest.services.referfriend.SendReferralEmailsRequestEntity
import com.daldevio.rest.utility.Failure
import com.daldevio.rest.utility.Success
import com.daldevio.rest.utility.handleRestResponse
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped
import timber.log.Timber

/**
 * Repository implementation for user operations.
 *
 * Handles account deletion and referral logic.
 */
@Scoped(binds = [UserRepository::class])
@Scope(name = "userSession")
class UserRepositoryImpl(
    private val apiProvider: ApiProvider,
    private val resourceProvider: ResourceProvider
) : UserRepository, Loggable {

    /**
     * Together with fileName, this fulfils the Loggable contract; the Timber calls below pass this
     * instance as their first argument.
     */
    override val domain: Domain = Domain.DATASOURCES
    override val fileName: String = "UserRepository"

    /**
     * The arguments are used only when the V3 flag is on, and the legacy call ignores them. With
     * the flag on, email, firebaseUserId and puraUserId are checked in that order before any
     * request is sent.
     */
    override suspend fun deleteAccount(email: String, firebaseUserId: String, puraUserId: String) {
        // The legacy endpoint identifies the user from the session and needs no parameters
        val response = if (!FeatureFlags.Remote.isDeleteAccountV3EndpointEnabled) {
            apiProvider.userService.deleteAccount()
        } else {
            requireNotBlank(email) {
                resourceProvider.getString(R.string.error_email_empty)
            }
            requireNotBlank(firebaseUserId) {
                // Both ID checks produce the same user-facing message, so this warning and the
                // next one are the only way to tell which ID was blank; the email check logs
                // nothing.
                Timber.w(this@UserRepositoryImpl, "Firebase user ID is empty", null, "deleteAccount")
                resourceProvider.getString(R.string.error_user_id_empty)
            }
            requireNotBlank(puraUserId) {
                Timber.w(this@UserRepositoryImpl, "Acme user ID is empty", null, "deleteAccount")
                resourceProvider.getString(R.string.error_user_id_empty)
            }
            apiProvider.userService.deleteAccountV3(email, firebaseUserId, puraUserId)
        }

        // A Failure is rethrown rather than swallowed, so the caller learns that the account was
        // not deleted.
        when (val result = response.handleRestResponse("com.daldevio.android.call_type.delete_account")) {
            is Success -> Timber.i(this@UserRepositoryImpl, "User account deleted")
            is Failure -> throw result.throwable
        }
    }

    override suspend fun getReferrerDetails(
        email: String,
        firstName: String,
        lastName: String
    ): UserReferralDataEntity {
        // The referrer is identified first. If that call fails, the throw ends the method and the
        // details request is never sent.
        val identifyResponse = apiProvider.referFriendService.identifyReferrer(
            IdentifyReferrerRequestEntity(
                email, firstName, lastName
            )
        )

        // The Success value is forced non-null and cast to the expected response type before it is
        // kept for the mapper.
        val id = when (val result = identifyResponse.handleRestResponse("com.daldevio.android.call_type.identify_referrer")) {
            is Success -> result.value!! as IdentifyReferrerResponseEntity
            is Failure -> throw result.throwable
        }

        // The details lookup is keyed only by email; the names are sent only to the identify call.
        val customerDetailsResponse =
            apiProvider.referFriendService.getReferralDetails(email)

        val customerDetails =
            when (val result = customerDetailsResponse.handleRestResponse("com.daldevio.android.call_type.get_referral_details")) {
                is Success -> result.value!! as GetCustomerDetailsResponseEntity
                is Failure -> throw result.throwable
            }

        // The mapper combines the identify result and the customer details into one entity, so
        // both calls must have succeeded to reach this line.
        return UserReferralMapper.map(
            id,
            customerDetails
        )
    }

    /**
     * Both strings are placed into the request body unchanged, and emails is forwarded as a single
     * string. Failures are rethrown in the same way as in deleteAccount.
     */
    override suspend fun sendReferralEmails(email: String, emails: String) {
        val body = SendReferralEmailsRequestEntity(email, emails)
        val response = apiProvider.referFriendService.sendReferralEmails(body)
        when (val result = response.handleRestResponse("com.daldevio.android.call_type.send_referral_emails")) {
            is Success -> Timber.i(this@UserRepositoryImpl, "Referral emails sent")
            is Failure -> throw result.throwable
        }
    }
}
