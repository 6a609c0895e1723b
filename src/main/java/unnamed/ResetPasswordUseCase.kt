/*
 * Runs a password reset through the auth repository as a flow use case. The request carries the
 * new password and the verification code. The repository result, a ForgotPasswordEvent, is wrapped
 * in a response object and emitted to the collector.
 */
package unnamed

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ResetPasswordUseCase(private val authRepository: AuthRepository) :
    FlowUseCase<ResetPasswordUseCase.ResetPasswordRequestValues, ResetPasswordUseCase.ResetPasswordResponseValues>() {
    /**
     * The flow builder is cold, so resetPassword runs only when the flow is collected, and it runs
     * again on each new collection.
     */
    override fun executeUseCase(requestValues: ResetPasswordRequestValues): Flow<ResetPasswordResponseValues> = flow {
        requestValues.withRequestValues {
            val forgotPasswordEvent = authRepository.resetPassword(newPassword, verificationCode)
            emit(ResetPasswordResponseValues(forgotPasswordEvent))
        }
    }

    class ResetPasswordRequestValues(val newPassword: String, val verificationCode: String) : UseCase.RequestValues
    class ResetPasswordResponseValues(val forgotPasswordEvent: ForgotPasswordEvent) : UseCase.ResponseValues
}
