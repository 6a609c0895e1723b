/*
 * Drives the forgot-password screen: sendForgotPassword runs the use case inside the task manager
 * and collects its response flow, turning progress into a sending screen state and results or
 * failures back into an active state. The email flow is set only when the result event is
 * CONFIRMATION_NEEDED, and it stays set until clearEmail resets it to null.
 */
package unnamed

import android.app.Application
import com.daldevio.base.R
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.core.component.inject
import timber.log.Timber

internal class ForgotPasswordViewModel(application: Application) : AuthBaseViewModel(application),
    Loggable {

    override val domain: Domain
        get() = Domain.AUTH
    override val fileName: String
        get() = "AuthForgotPasswordViewModel"

    /**
     * Koin's inject delegate resolves this lazily on first access, so the use case must be
     * registered before sendForgotPassword runs.
     */
    private val useCase: ForgotPasswordUseCase by inject()

    /**
     * Null means no request is awaiting confirmation; a non-null value is the address whose
     * request was accepted.
     */
    private val emailInput = MutableStateFlow<String?>(null)
    val email = emailInput.asStateFlow()

    fun sendForgotPassword(email: String) {
        taskManager.executeSafely(
            callId = "com.daldevio.android.call_type.forgot_password"
        ) {
            // collectLatest cancels handling of an earlier emission when a newer one arrives, so
            // only the latest response state is acted on.
            useCase.run(ForgotPasswordUseCase.ForgotPasswordRequest(email)).collectLatest { response ->
                when (response) {
                    is InProgress -> {
                        scopeFlow.update { ScreenStateFactory.buildSending() }
                    }
                    is Value -> {
                        val responseValues =
                            response.responseValues as ForgotPasswordUseCase.ForgotPasswordResponse
                        onForgotResult(responseValues.event, email)
                    }
                    is Fail -> onSendFailure(response.throwable)
                }
            }
        }
    }

    private fun onForgotResult(forgotPasswordEvent: ForgotPasswordEvent, email: String) {
        when (forgotPasswordEvent) {
            ForgotPasswordEvent.CONFIRMATION_NEEDED -> {
                Timber.d(this, "Forgot password successful")
                emailInput.update { email }
            }
            else -> {
                Timber.e(this, "Forgot password returned invalid state - $forgotPasswordEvent")
                postTitleMessageRes(
                    titleRes = R.string.global_oh_no,
                    messageRes = R.string.error_something_went_wrong_try_again
                )
            }
        }
        // This runs after either branch, so the screen leaves the sending state whichever event
        // came back.
        scopeFlow.update { ScreenStateFactory.buildActive() }
    }

    fun clearEmail() {
        emailInput.update { null }
    }

    private fun onSendFailure(throwable: Throwable) {
        Timber.e(this, "Send forgot password error", throwable = throwable)
        handleFailure(throwable)
        scopeFlow.update { ScreenStateFactory.buildActive() }
    }
}
