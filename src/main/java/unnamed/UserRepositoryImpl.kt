/*
 * Implements the user repository by calling remote services through apiProvider and passing each
 * response through ApiCallHelper.call, which yields CallSuccess or ErrorState. Every ErrorState is
 * rethrown as its throwable, so callers of these suspend methods see exceptions rather than result
 * objects. Each call is tagged with its own call-type string. observeUserName is the exception: it
 * delegates to userReference and returns a reactive stream instead of making a call.
 */
package unnamed

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.i
import com.daldevio.base.rx.Optional
import com.daldevio.base.rx.RxSchedulers
import com.daldevio.rest.services.referfriend.GetCustomerDetailsResponseEntity
import com.daldevio.rest.services.referfriend.IdentifyReferrerRequestEntity
import com.daldevio.rest.services.referfriend.IdentifyReferrerResponseEntity
import com.daldevio.rest.services.referfriend.SendReferralEmailsRequestEntity

class UserRepositoryImpl(
    private val userReference: UserReference,
    private val apiProvider: ApiProvider
) : UserRepository, Loggable {

    override val domain = Domain.DATASOURCES
    override val fileName: String = "UserRepository"

    override suspend fun clearSession() {
        val response = apiProvider.userService.deleteAccount()
        ApiCallHelper.call(response, "com.daldevio.android.call_type.delete_account").let { result ->
            when (result) {
                is CallSuccess -> {
                    AppLogger2.logger.i(this, "User account deleted")
                }
                is ErrorState -> {
                    // Throwing here turns a failed deletion into an exception for the caller,
                    // while success only logs and returns.
                    throw result.throwable
                }
            }
        }
    }

    override fun observeUserName(userId: String): va7<Optional<String>> {
        return userReference.observeUserName(userId).h0(RxSchedulers.io)
    }

    /**
     * Makes two calls in sequence: it identifies the referrer first, then fetches referral details
     * for the same email. If the first call fails, the second is never made. ReferralMapper
     * combines both results into the returned entity.
     */
    override suspend fun createAccount(
        email: String,
        firstName: String?,
        lastName: String?
    ): ReferralDataEntity {
        val identifyRequest = IdentifyReferrerRequestEntity(email, firstName, lastName)
        val identifyResponse = apiProvider.referralApi().identifyReferrer(identifyRequest)
        val identifyResult = when (val result = ApiCallHelper.call(
            identifyResponse,
            "com.daldevio.android.call_type.identify_referrer"
        )) {
            is CallSuccess -> result.data!! as IdentifyReferrerResponseEntity
            is ErrorState -> throw result.throwable
        }

        val detailsResponse = apiProvider.referralApi().getReferralDetails(email)
        val detailsResult = when (val result = ApiCallHelper.call(
            detailsResponse,
            "com.daldevio.android.call_type.get_referral_details"
        )) {
            is CallSuccess -> result.data!! as GetCustomerDetailsResponseEntity
            is ErrorState -> throw result.throwable
        }

        return ReferralMapper.buildReferralSummary(identifyResult, detailsResult)
    }

    override suspend fun updateContactEmails(email: String, emails: String?) {
        // A null emails value is sent as an empty string rather than left out of the request.
        val request = SendReferralEmailsRequestEntity(email, emails.orEmpty())
        val response = apiProvider.referralApi().sendReferralEmails(request)
        ApiCallHelper.call(response, "com.daldevio.android.call_type.send_referral_emails").let { result ->
            when (result) {
                is CallSuccess -> {
                    AppLogger2.logger.i(this, "Referral emails sent")
                }
                is ErrorState -> {
                    throw result.throwable
                }
            }
        }
    }
}
