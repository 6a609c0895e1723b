package unnamed

import android.app.Application
import android.os.Bundle
import com.amazonaws.services.cognitoidentityprovider.model.CodeMismatchException
import com.amazonaws.services.cognitoidentityprovider.model.ExpiredCodeException
import com.daldevio.base.R
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.update
import org.koin.core.component.inject

internal class AuthChangePasswordViewModel(application: Application) :
    AuthBaseViewModel(application), Loggable {
    override val domain: Domain = Domain.AUTH
    override val fileName: String = "AuthChangePasswordViewModel"

    /**
     * Set only by restoreState when arguments are present. Reading it before then throws
     * UninitializedPropertyAccessException, and both the resend and the change-password calls read
     * it.
     */
    internal lateinit var email: String
    private val confirmForgotPasswordUseCase: ResetPasswordUseCase by inject()
    private val forgotPasswordUseCase: ForgotPasswordUseCase by inject()
    private val signInUseCase: SignInUseCase by inject()

    /**
     * Null means no pending one-off result; see clearState.
     */
    private val stateFlowSource: MutableStateFlow<ChangePasswordState?> =
        MutableStateFlow(null)
    val stateFlow: StateFlow<ChangePasswordState?> = stateFlowSource.asStateFlow()

    /**
     * Reads the user's email from the arguments, if any were passed.
     */
    override fun restoreState(arguments: Bundle?) {
        arguments?.let {
            // The email extra is required whenever arguments exist. A bundle without it fails here
            // with a NullPointerException, not later on first use of email.
            email = it.getString("com.daldevio.android.extra.email")!!
        }
    }

    /**
     * Requests a new verification code for [email], unless such a request is already running.
     * On success the state flow is updated with [ChangePasswordState.CodeResent] when
     * [isResend] is set, otherwise with [ChangePasswordState.CodeSent].
     *
     * @param isResend A flag that indicates if the code is resent or not.
     */
    internal fun resendVerificationCode(isResend: Boolean) {
        // The same key is checked and then launched, so repeated taps while a request is in flight
        // are dropped instead of sending a second code.
        if (!taskManager.isRunning("com.daldevio.android.call_type.forgot_password")) {
            taskManager.launch("com.daldevio.android.call_type.forgot_password") {
                forgotPasswordUseCase.run(ForgotPasswordUseCase.ForgotPasswordRequest(email))
                    .collect {
                        when (it) {
                            is InProgress -> scopeFlow.update { ScreenStateFactory.loading() }

                            is Value -> {
                                Logger.d(this@AuthChangePasswordViewModel, "Verification code resent")
                                // Both states carry the same email; only the state type tells
                                // whether this was the first send or a resend.
                                val newState = if (isResend)
                                    ChangePasswordState.CodeResent(email)
                                else
                                    ChangePasswordState.CodeSent(email)

                                stateFlowSource.update { newState }
                                scopeFlow.update { ScreenStateFactory.idle() }
                            }

                            is Fail -> {
                                Logger.e(
                                    this@AuthChangePasswordViewModel,
                                    "Resend verification code error",
                                    it.throwable,
                                )
                                handleFailure(it.throwable)
                                // On failure the state flow keeps its previous value; only the
                                // loading indicator is cleared.
                                scopeFlow.update { ScreenStateFactory.idle() }
                            }
                        }
                    }
            }
        }
    }

    /**
     * Handles an error of the password confirmation.
     * A code mismatch updates the state flow with [ChangePasswordState.CodeMismatch],
     * an expired code with [ChangePasswordState.CodeExpired]; any other error goes to the
     * generic failure handling.
     *
     * @param error The error that occurred.
     */
    private fun onConfirmError(error: Throwable) {
        Logger.e(this, "Confirm password error", error)
        when (error) {
            is CodeMismatchException -> {
                stateFlowSource.update { ChangePasswordState.CodeMismatch }
            }

            is ExpiredCodeException -> {
                stateFlowSource.update { ChangePasswordState.CodeExpired }
            }

            else -> {
                handleFailure(error)
            }
        }
        // Runs for every error kind, so the screen never stays in loading after a failed
        // confirmation.
        scopeFlow.update { ScreenStateFactory.idle() }
    }

    /**
     * Updates the state flow with the [ChangePasswordState.PasswordChanged] state when the
     * password was changed, otherwise shows a generic error message.
     *
     * @param forgotPasswordEvent The [ForgotPasswordEvent] that occurred.
     */
    private fun onPasswordConfirmed(
        forgotPasswordEvent: ForgotPasswordEvent,
        email: String,
        newPassword: String,
    ) {
        // Any event other than PASSWORD_CHANGED is treated as an error, even though the call
        // itself succeeded.
        if (forgotPasswordEvent == ForgotPasswordEvent.PASSWORD_CHANGED) {
            Logger.d(this, "Password changed")
            // Carries the email and the new password so that a following sign-in can reuse them.
            stateFlowSource.update {
                ChangePasswordState.PasswordChanged(
                    email = email,
                    password = newPassword,
                )
            }
        } else {
            Logger.e(
                this,
                "Confirm forgot password returned " +
                        "invalid state - $forgotPasswordEvent",
            )
            postTitleMessageRes(
                R.string.global_oh_no,
                R.string.error_something_went_wrong_try_again,
            )
            scopeFlow.update { ScreenStateFactory.idle() }
        }
    }

    /**
     * Handles the authentication event.
     *
     * @param authEvent The authentication event.
     */
    private fun onAuthEvent(authEvent: LoginResult) {
        // Every LoginResult except LoginSuccessful, whatever its subtype, maps to SignInFailed.
        val newState = if (authEvent is LoginResult.LoginSuccessful) {
            ChangePasswordState.SignedIn
        } else {
            ChangePasswordState.SignInFailed
        }
        stateFlowSource.update { newState }
    }

    /**
     * Sets the state flow to null in order to reset the state.
     */
    internal fun clearState() {
        // StateFlow drops a value equal to the current one. Repeating an object state such as
        // CodeMismatch would not reach collectors again unless the flow is reset in between.
        stateFlowSource.update { null }
    }

    /**
     * Changes the password using the provided user change password data.
     *
     * @param changePasswordData The data needed to change the password.
     */
    fun changePassword(changePasswordData: UserChangePasswordData) {
        taskManager.executeSafely("com.daldevio.android.call_type.confirm_forgot_password") {
            confirmForgotPasswordUseCase.run(
                ResetPasswordUseCase.ResetPasswordRequestValues(
                    newPassword = changePasswordData.newPassword,
                    confirmationCode = changePasswordData.confirmationCode,
                ),
            ).collect {
                when (it) {
                    is InProgress -> {
                        scopeFlow.update { ScreenStateFactory.loading() }
                    }

                    is Value -> {
                        val forgotPasswordEvent = it.responseValues.forgotPasswordEvent
                        onPasswordConfirmed(
                            forgotPasswordEvent,
                            email,
                            changePasswordData.newPassword,
                        )
                    }

                    is Fail -> {
                        val error = it.throwable
                        onConfirmError(error)
                    }
                }
            }
        }
    }

    /**
     * Signs in with the provided email and password.
     *
     * @param email The user's email address.
     * @param newPassword The user's new password.
     *
     */
    internal fun signInWithEmailAndPassword(email: String, newPassword: String) {
        taskManager.executeSafely("com.daldevio.android.call_type.sign_in_with_email_and_password") {
            signInUseCase.run(
                SignInUseCase.SignInRequest(
                    SignInData(email, newPassword),
                    false,
                ),
            ).collect {
                when (it) {
                    is InProgress -> {
                        scopeFlow.update { ScreenStateFactory.loading() }
                    }

                    is Value -> {
                        val authEvent = it.responseValues.authEvent
                        onAuthEvent(authEvent)
                        scopeFlow.update { ScreenStateFactory.idle() }
                    }

                    is Fail -> {
                        Logger.e(
                            this@AuthChangePasswordViewModel,
                            "Sign in after successful forgot password " +
                                    "operation error",
                            it.throwable,
                        )
                        // A thrown error and an unsuccessful login result end in the same state;
                        // the throwable only reaches the log.
                        stateFlowSource.update { ChangePasswordState.SignInFailed }
                        scopeFlow.update { ScreenStateFactory.idle() }
                    }
                }
            }
        }
    }
}
