/*
 * Runs a password-reset screen in three steps: resend a verification code to the injected email,
 * submit that code with a new password, then sign in with the new password. Each public action
 * starts a taskManager task under a call-type key and collects a use-case flow. Its InProgress,
 * Value and Fail states set _screenState and publish a one-shot ChangePasswordEvent on
 * onChangePasswordEvent. The PasswordChanged event carries the email and password that signIn
 * takes next. onEventHandled resets the event to null. Because a StateFlow drops an update equal
 * to its current value, an identical event can be emitted again only after this reset.
 */
package com.daldevio.auth.changepassword

import android.app.Application
import aws.sdk.kotlin.services.cognitoidentityprovider.model.ExpiredCodeException
import com.amplifyframework.AmplifyException
import com.amplifyframework.auth.cognito.exceptions.service.CodeExpiredException
import com.amplifyframework.auth.cognito.exceptions.service.CodeMismatchException
import com.daldevio.auth.common.AuthBaseViewModel
import com.daldevio.auth.common.SignInUseCase
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.network.NetworkUtility
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import com.daldevio.datasources.entity.auth.AuthEvent
import com.daldevio.datasources.entity.auth.ForgotPasswordEvent
import com.daldevio.datasources.usecase.ConfirmForgotPasswordUseCase
import com.daldevio.datasources.usecase.ForgotPasswordUseCase
import com.daldevio.designsystem.components.ScreenStateDefaults
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam
import org.koin.core.component.inject
import timber.log.Timber
import unnamed.UserChangePasswordData
import unnamed.ErrorCodeMapper
import com.daldevio.base.R
import unnamed.SignInCredentials

/**
 * The email comes from the caller through Koin's injected parameter and stays fixed for the view
 * model's lifetime, so resendCode and resetPassword always act on the same account.
 */
@KoinViewModel
class AuthChangePasswordViewModel(
    application: Application,
    @InjectedParam val email: String
) : AuthBaseViewModel(application),
    Loggable {

    override val domain: Domain = Domain.AUTH
    override val fileName: String = "AuthChangePasswordViewModel"

    /**
     * These use cases are resolved lazily through Koin's inject delegate, on first access, not at
     * construction.
     */
    private val confirmForgotPasswordUseCase: ConfirmForgotPasswordUseCase by inject()
    private val forgotPasswordUseCase: ForgotPasswordUseCase by inject()
    internal val signInUseCase: SignInUseCase by inject()

    /**
     * A null value means no event is pending. Every handler below replaces the value rather than
     * queueing, so only the latest event is kept.
     */
    private val _onChangePasswordEvent: MutableStateFlow<ChangePasswordEvent?> =
        MutableStateFlow(null)
    val onChangePasswordEvent: StateFlow<ChangePasswordEvent?> =
        _onChangePasswordEvent.asStateFlow()

    /**
     * General auth event handling.
     */
    private fun handleAuthEvent(authEvent: AuthEvent) {
        // Only LoginSuccessful counts as success. Every other AuthEvent becomes SignInFailure.
        val onChangePasswordEvent = when (authEvent) {
            is AuthEvent.LoginSuccessful -> ChangePasswordEvent.SignIn
            else -> ChangePasswordEvent.SignInFailure
        }
        _onChangePasswordEvent.update { onChangePasswordEvent }
    }

    /**
     * Error handling on password reset failure.
     */
    private fun handleConfirmPasswordError(throwable: Throwable) {
        Timber.e(this, "Confirm password error", throwable)
        // A code mismatch is checked first. Code expiry is recognised either as the Amplify
        // CodeExpiredException or as a wrapped AWS SDK ExpiredCodeException in the cause. Anything
        // else falls through to the generic handler.
        when {
            throwable is CodeMismatchException -> {
                _onChangePasswordEvent.update { ChangePasswordEvent.CodeInvalid }
            }

            throwable is CodeExpiredException || throwable.cause is ExpiredCodeException -> {
                _onChangePasswordEvent.update { ChangePasswordEvent.CodeExpired }
            }

            else -> handleUnknownError(throwable)
        }
        // This runs after every branch, including the unknown-error path, so the progress state
        // set while the request was running is always cleared on failure.
        _screenState.update { ScreenStateDefaults.screenStateContent }
    }

    /**
     * Forgot password response state handling.
     */
    private fun handleForgotPasswordEvent(
        forgotPasswordEvent: ForgotPasswordEvent,
        email: String,
        newPassword: String
    ) {
        // Only PASSWORD_CHANGED is treated as success. The success branch leaves _screenState as
        // the flow last set it, while every other state is logged by name, shown as a generic
        // dialog, and returns the screen to content.
        when (forgotPasswordEvent) {
            ForgotPasswordEvent.PASSWORD_CHANGED -> {
                Timber.d(this, "Password changed")
                _onChangePasswordEvent.update {
                    ChangePasswordEvent.PasswordChanged(email, newPassword)
                }
            }

            else -> {
                Timber.e(
                    this,
                    "Confirm forgot password returned invalid state",
                    null,
                    null,
                    mapOf("state" to forgotPasswordEvent.name)
                )
                handleErrorWithOkDialog(
                    title = R.string.global_oh_no,
                    message = R.string.error_something_went_wrong_try_again
                )
                _screenState.update { ScreenStateDefaults.screenStateContent }
            }
        }
    }

    /**
     * Fall back error handling for unknown errors.
     */
    private fun handleUnknownError(throwable: Throwable) {
        // The session is logged out before any other handling, even when the device is offline.
        logout()
        if (!NetworkUtility.isOnline()) {
            // When offline, only the offline dialog is shown and no ChangePasswordEvent is
            // published.
            handleErrorWithOkDialog(
                title = R.string.global_oh_no,
                message = R.string.global_connection_error_offline
            )
            return
        }
        if (isAmplifyError(throwable)) {
            // An Amplify exception carries the underlying service error as its cause
            val amplifyError =
                if (throwable is AmplifyException) throwable.cause ?: throwable else throwable
            val amplifyErrorMessage = getAmplifyErrorMessage(amplifyError)
            _onChangePasswordEvent.update {
                ChangePasswordEvent.UnknownError(
                    errorMessage = amplifyErrorMessage
                )
            }
        } else {
            // REST errors are turned into text by ErrorCodeMapper using resourceProvider. Other
            // errors use their own message, or the generic connection-failure string when the
            // message is null.
            val errorMessage = when {
                ErrorCodeMapper.isRestError(throwable) -> {
                    ErrorCodeMapper.getErrorMessage(throwable, resourceProvider)
                }

                else -> throwable.message
                    ?: getString(R.string.global_connection_error_fail)
            }
            _onChangePasswordEvent.update { ChangePasswordEvent.UnknownError(errorMessage) }
        }
    }

    /**
     * Called once the screen has consumed an event, so a later identical event is not conflated
     * away by the StateFlow.
     */
    fun onEventHandled() {
        _onChangePasswordEvent.update { null }
    }

    /**
     * isExpired only selects which success event is published: CodeRenewed when true, CodeResent
     * when false. The request itself is the same in both cases.
     */
    fun resendCode(isExpired: Boolean) {
        with(taskManager) {
            // A second tap while a resend task with this key is still running returns from the
            // with block without launching anything.
            if (isRunning("com.daldevio.android.call_type.forgot_password")) return@with
            launch("com.daldevio.android.call_type.forgot_password") {
                forgotPasswordUseCase.run(ForgotPasswordUseCase.ForgotPasswordInput(email))
                    .collectLatest { event ->
                        when (event) {
                            is InProgress -> {
                                _screenState.update { ScreenStateDefaults.screenStateProgress }
                            }

                            is Value -> {
                                Timber.d(this@AuthChangePasswordViewModel, "Verification code resent")
                                // This local event shadows the collected flow element inside this
                                // branch.
                                val event =
                                    if (isExpired) ChangePasswordEvent.CodeRenewed(email)
                                    else ChangePasswordEvent.CodeResent(email)
                                _onChangePasswordEvent.update { event }
                                _screenState.update { ScreenStateDefaults.screenStateContent }
                            }

                            is Fail -> {
                                val throwable = event.throwable
                                Timber.e(
                                    this@AuthChangePasswordViewModel,
                                    "Resend verification code error",
                                    throwable
                                )
                                // The generic handler also logs the user out. The screen state is
                                // then reset to content, because handleUnknownError does not reset
                                // it itself.
                                handleUnknownError(throwable)
                                _screenState.update { ScreenStateDefaults.screenStateContent }
                            }
                        }
                    }
            }
        }
    }

    /**
     * Unlike resendCode, this action has no explicit isRunning check before starting the task
     * under its key.
     */
    fun resetPassword(changePasswordData: UserChangePasswordData) {
        taskManager.executeSafely("com.daldevio.android.call_type.confirm_forgot_password") {
            confirmForgotPasswordUseCase.run(
                ConfirmForgotPasswordUseCase.ConfirmForgotPasswordParams(
                    email = email,
                    newPassword = changePasswordData.newPassword,
                    verificationCode = changePasswordData.confirmationCode
                )
            ).collectLatest { event ->
                when (event) {
                    is InProgress -> {
                        _screenState.update { ScreenStateDefaults.screenStateProgress }
                    }

                    is Value -> {
                        // The use case reports its outcome as a ForgotPasswordEvent inside the
                        // value. A Value result is therefore not necessarily a successful change,
                        // and handleForgotPasswordEvent decides that.
                        val forgotPasswordEvent = event.responseValues.event
                        handleForgotPasswordEvent(
                            forgotPasswordEvent = forgotPasswordEvent,
                            email = email,
                            newPassword = changePasswordData.newPassword
                        )
                    }

                    is Fail -> {
                        val throwable = event.throwable
                        handleConfirmPasswordError(throwable)
                    }
                }
            }
        }
    }

    /**
     * The email and password are passed in, typically from the PasswordChanged event, rather than
     * read from the email property.
     */
    fun signIn(email: String, newPassword: String) {
        taskManager.executeSafely("com.daldevio.android.call_type.sign_in_with_email_and_password") {
            signInUseCase.run(
                SignInUseCase.SignInRequestValues(
                    signInData = SignInCredentials(
                        email = email,
                        password = newPassword
                    )
                )
            ).collectLatest { event ->
                when (event) {
                    is InProgress -> {
                        _screenState.update { ScreenStateDefaults.screenStateProgress }
                    }

                    is Value -> {
                        val authEvent = event.responseValues.authEvent
                        handleAuthEvent(authEvent)
                    }

                    is Fail -> {
                        val throwable = event.throwable
                        Timber.e(this, "Sign in after successful forgot password operation error", throwable)
                        // A thrown failure is published as the same SignInFailure as a
                        // non-successful AuthEvent. _screenState is not updated here, so it stays
                        // as the flow last set it.
                        _onChangePasswordEvent.update { ChangePasswordEvent.SignInFailure }
                    }
                }
            }
        }
    }
}
