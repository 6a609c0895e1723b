/*
 * Wraps the repository's referral-email call as a flow use case that emits one empty response
 * after the call returns.
 */
package unnamed

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.UserRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Sends the user's referral invitations: recipientEmails is the comma-separated list of addresses.
 */
class NotificationUseCase(
    private val userRepository: UserRepository
) : FlowUseCase<NotificationUseCase.SendReferralEmailsParams, NotificationUseCase.SendReferralEmailsResponse>() {

    /**
     * Nothing is sent until the flow is collected, and each collection sends the emails again.
     */
    override fun executeUseCase(requestValues: SendReferralEmailsParams?): Flow<SendReferralEmailsResponse> = flow {
        withRequestValues(requestValues) { request ->
            userRepository.sendReferralEmails(request.userEmail, request.recipientEmails)
            // The response carries no data. Its emission only signals that sendReferralEmails
            // returned, and an exception thrown by that call ends the flow before anything is
            // emitted.
            emit(SendReferralEmailsResponse())
        }
    }

    class SendReferralEmailsParams(
        val userEmail: String,
        val recipientEmails: String
    ) : UseCase.RequestValues

    class SendReferralEmailsResponse : UseCase.ResponseValues
}
