package unnamed

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetUserReferralDataUseCase(
    private val userRepository: UserRepository
): FlowUseCase<GetUserReferralDataUseCase.ReferralRequestValues, GetUserReferralDataUseCase.ReferralResponseValues>() {

    /**
     * Emits exactly one response per collection. An exception from the repository reaches the
     * collector, and nothing is emitted.
     */
    override fun executeUseCase(requestValues: ReferralRequestValues): Flow<ReferralResponseValues> = flow {
        requestValues.withRequestValues {
            // firstName and lastName may be null and are passed on unchanged.
            val referralData = userRepository.createAccount(
                email,
                firstName,
                lastName,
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
