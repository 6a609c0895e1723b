/*
 * Asks the user repository for referrer details that match an email and optional first and last
 * names, and returns the result as a response value inside a flow. The request is unwrapped by
 * withRequestValues before the repository call runs.
 */
package unnamed

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.UserReferralDataEntity as ReferralDataEntity
import com.daldevio.datasources.repositories.UserRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetUserReferralDataUseCase(
    private val userRepository: UserRepository
): FlowUseCase<GetUserReferralDataUseCase.ReferralRequestValues, GetUserReferralDataUseCase.ReferralResponseValues>() {

    /**
     * The flow builder is cold, so the repository lookup runs only when the flow is collected, and
     * it runs again on every new collection.
     */
    override fun executeUseCase(requestValues: ReferralRequestValues?): Flow<ReferralResponseValues> = flow {
        withRequestValues(requestValues) { request ->
            // Missing first and last names are sent as empty strings.
            val referralData = userRepository.getReferrerDetails(
                request.email,
                request.firstName.orEmpty(),
                request.lastName.orEmpty(),
            )
            emit(ReferralResponseValues(
                referralData
            ))
        }
    }


    class ReferralRequestValues(
        val email: String,
        val firstName: String?,
        val lastName: String?
    ): UseCase.RequestValues

    class ReferralResponseValues(
        val userReferralDataEntity: ReferralDataEntity
    ): UseCase.ResponseValues
}
