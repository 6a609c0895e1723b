/*
 * Turns authentication failures into user-facing text and dialogs, and offers auth reset and
 * sign-out to the auth screens' view models. Errors are sorted in a fixed order: network state
 * first, then whether they are Amplify errors (or carry the "No cached session." message), then
 * whether ErrorCodeMapper treats them as REST errors. Each branch picks a string resource. Amplify
 * errors are unwrapped to their cause before their type is matched. logout and signOut hand their
 * work to taskManager under a call-type key, and signOut passes each progress, success or failure
 * state of the sign-out flow to one of three callbacks.
 */
package com.daldevio.auth.common

import android.app.Application

import aws.sdk.kotlin.services.cognitoidentityprovider.model.DuplicateProviderException
import aws.sdk.kotlin.services.cognitoidentityprovider.model.UnexpectedLambdaException

import com.amplifyframework.AmplifyException
import com.amplifyframework.auth.cognito.exceptions.service.AliasExistsException
import com.amplifyframework.auth.cognito.exceptions.service.CodeDeliveryFailureException
import com.amplifyframework.auth.cognito.exceptions.service.CodeExpiredException
import com.amplifyframework.auth.cognito.exceptions.service.CodeMismatchException
import com.amplifyframework.auth.cognito.exceptions.service.FailedAttemptsLimitExceededException
import com.amplifyframework.auth.cognito.exceptions.service.InvalidPasswordException
import com.amplifyframework.auth.cognito.exceptions.service.LimitExceededException
import com.amplifyframework.auth.cognito.exceptions.service.PasswordResetRequiredException
import com.amplifyframework.auth.cognito.exceptions.service.TooManyRequestsException
import com.amplifyframework.auth.cognito.exceptions.service.UserLambdaValidationException
import com.amplifyframework.auth.cognito.exceptions.service.UserNotFoundException
import com.amplifyframework.auth.cognito.exceptions.service.UsernameExistsException
import com.amplifyframework.auth.exceptions.NotAuthorizedException
import com.daldevio.base.logging.e
import com.daldevio.base.network.NetworkUtility
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.repositories.AuthRepository
import com.daldevio.datasources.usecase.SignOutUseCase

import kotlinx.coroutines.flow.collectLatest

import org.koin.core.component.inject

import timber.log.Timber
import com.daldevio.auth.R
import unnamed.ErrorCodeMapper

/**
 * Call-type key under which logout submits the auth reset to taskManager.
 */
private const val RESET_AUTH = "com.daldevio.android.call_type.reset_auth"

abstract class AuthBaseViewModel(application: Application) : BaseViewModel(application) {
    private val authRepository: AuthRepository by inject()
    private val signOutUseCase: SignOutUseCase by inject()

    /**
     * Shows the mapped Amplify message under the generic "uh oh" title.
     */
    private fun handleAmplifyError(ex: Throwable) {
        // Amplify exceptions may wrap the original error, so use its cause when present
        val original = if (ex is AmplifyException) {
            ex.cause ?: ex
        } else {
            ex
        }
        val errorMessage = getAmplifyErrorMessage(original)
        handleErrorWithOkDialog(
            getString(R.string.global_uh_oh),
            errorMessage
        )
    }

    /**
     * Handles REST errors in one of three ways. If the mapper has structured info, that info goes
     * to handleRestErrorInfo. If it is a REST error without that info, the mapper's message is
     * shown. Anything else shows the raw exception message, which may be null.
     */
    private fun handleRestError(e: Throwable) {
        if (ErrorCodeMapper.isRestError(e)) {
            if (ErrorCodeMapper.hasRestErrorInfo(e, resourceProvider, true)) {
                val restErrorInfo = ErrorCodeMapper.getRestErrorInfo(e, resourceProvider, true)
                handleRestErrorInfo(restErrorInfo)
            } else {
                handleError(ErrorCodeMapper.getErrorMessage(e, resourceProvider))
            }
        } else {
            handleError(e.message)
        }
    }

    /**
     * Matches the exact throwable passed in. handleAmplifyError unwraps the cause first, but
     * getErrorMessage does not, so from that path a Cognito exception wrapped inside an
     * AmplifyException falls through to the else branch. Several types share one message. For
     * example, UserNotFoundException and InvalidPasswordException both yield the
     * invalid-credentials text.
     */
    fun getAmplifyErrorMessage(throwable: Throwable): String {
        return when (throwable) {
            is UserNotFoundException,
            is NotAuthorizedException,
            is InvalidPasswordException -> {
                getString(R.string.error_auth_invalid_credentials)
            }
            is AliasExistsException,
            is DuplicateProviderException,
            is UsernameExistsException -> {
                getString(R.string.error_auth_user_already_exists)
            }
            is TooManyRequestsException,
            is LimitExceededException,
            is FailedAttemptsLimitExceededException -> {
                getString(R.string.rest_error_too_many_requests_message)
            }
            is UnexpectedLambdaException,
            is UserLambdaValidationException -> {
                getString(R.string.error_auth_lambda_error)
            }
            is CodeDeliveryFailureException -> {
                getString(R.string.error_auth_confirmation_code_not_delivered)
            }
            is CodeMismatchException -> {
                getString(R.string.error_auth_invalid_confirmation_code)
            }
            is CodeExpiredException -> {
                getString(R.string.error_auth_expired_confirmation_code)
            }
            is PasswordResetRequiredException -> {
                getString(R.string.error_auth_password_reset_required)
            }
            else -> {
                // A null message yields the technical-difficulties text with an empty argument.
                // "No cached session." is swapped for the no-session string before trimming.
                throwable.message?.let {
                    val message = when (it) {
                        "No cached session." -> getString(R.string.error_auth_no_session)
                        else -> it
                    }

                    // example: "blah blahdy blah (Service: CognitoIdentityProvider; Status Code: 500..." -> "blah blahdy blah"
                    val end = message.indexOf(" (Service: ", 0, true)
                    // Returns from getAmplifyErrorMessage itself with the text before " (Service:
                    // ", matched case-insensitively. Without a match, the whole message is used.
                    if (end != -1) {
                        return message.substring(0, end)
                    }

                    message
                } ?: getString(R.string.error_technical_difficulties, "")
            }
        }
    }

    /**
     * The offline check comes first, so a CodeMismatchException raised while offline still yields
     * the network message. Amplify errors get the mapped text. Other errors are wrapped in the
     * technical-difficulties string, using either the mapper's text or the exception message.
     */
    fun getErrorMessage(throwable: Throwable): String =
        if (!NetworkUtility.isOnline()) {
            getString(R.string.error_unable_to_connect_to_network)
        } else if (isAmplifyError(throwable)) {
            getAmplifyErrorMessage(throwable)
        } else {
            if (ErrorCodeMapper.isRestError(throwable)) {
                val errorText = ErrorCodeMapper.getErrorMessage(throwable, resourceProvider, true)
                getString(R.string.error_technical_difficulties, errorText)
            } else {
                getString(R.string.error_technical_difficulties, throwable.message ?: "")
            }
        }

    /**
     * The plain "No cached session." message counts as well, so that error reaches the Amplify
     * mapping, which translates it.
     */
    fun isAmplifyError(ex: Throwable) =
        ex is AmplifyException ||
        ex.message == "No cached session."

    fun logout() {
        taskManager.executeSafely(RESET_AUTH) {
            authRepository.resetAuth()
        }
    }

    @Deprecated("")
    fun onError(ex: Throwable) {
        // Every error, whatever its kind, resets auth before a dialog is chosen.
        logout()

        if (!NetworkUtility.isOnline()) {
            handleErrorWithOkDialog(
                R.string.global_oh_no,
                R.string.global_connection_error_offline
            )
        } else if (isAmplifyError(ex)) {
            handleAmplifyError(ex)
        } else {
            handleRestError(ex)
        }
    }

    fun signOut(
        onInProgress: () -> Unit,
        onUserSignedOut: () -> Unit,
        onError: (err: Throwable) -> Unit
    ) {
        // collectLatest cancels a callback block that is still running when a newer state arrives.
        taskManager.executeSafely("com.daldevio.android.call_type.sign_out", LocalDispatchers.IO) {
            signOutUseCase.run().collectLatest { state ->
                state.onProgress {
                    onInProgress()
                }.onValue {
                    onUserSignedOut()
                }.onFail {
                    // Logs the failure, then hands the same throwable to the caller's onError.
                    Timber.e(this@AuthBaseViewModel, "Sign out error", it, "signOut")
                    onError(it)
                }
            }
        }
    }
}
