/*
 * Wraps a single repository call as a flow use case. A request carrying email, password and
 * verification code is passed to verifyLegacyCode, and the LoginResult it returns is emitted once,
 * wrapped in a response.
 */
package unnamed

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class AuthVerificationUseCase(
    private val authRepository: AuthRepository2
) : FlowUseCase<AuthVerificationUseCase.VerificationRequest,
        AuthVerificationUseCase.VerificationResponse>() {

    class VerificationRequest(
        val email: String,
        val password: String,
        val verificationCode: String
    ) : UseCase.RequestValues

    class VerificationResponse(
        val authEvent: LoginResult
    ) : UseCase.ResponseValues

    /**
     * The flow builder is cold, so the repository call runs only when the returned flow is
     * collected, and runs again on each new collection.
     */
    override fun executeUseCase(
        requestValues: VerificationRequest?
    ): Flow<VerificationResponse> = flow {
        withRequestValues(requestValues) { req ->
            val authEvent = authRepository.verifyLegacyCode(
                req.email,
                req.password,
                req.verificationCode
            )
            // One response is emitted per collection, after the repository returns. An exception
            // thrown by the repository reaches the collector instead.
            emit(VerificationResponse(authEvent))
        }
    }
}
