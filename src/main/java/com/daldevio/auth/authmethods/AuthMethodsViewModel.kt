/*
 * Drives the sign-in methods screen through a single state flow. Facebook and Google sign-in go
 * through the inherited onSocialLoginAuth callbacks. Email verification runs the injected use case
 * inside taskManager.executeSafely and reacts to each event it emits. Each path moves the state to
 * Loading, then either to a success state or through handleError. handleError turns a user
 * cancellation back into Idle and any other failure into an Error that records which login type
 * failed.
 */
package com.daldevio.auth.authmethods

import android.app.Activity
import android.app.Application

import com.daldevio.auth.authmethods.VerifyEmailAccountUseCase.RequestValues as VerifyEmailRequest
import com.daldevio.auth.authmethods.VerifyEmailAccountUseCase.ResponseValues as VerifyEmailResponse
import com.daldevio.auth.common.AuthSocialLoginViewModel
import com.daldevio.auth.common.SocialLoginResult
import com.daldevio.aws.auth.entity.CancelledByUserException
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.network.NetworkUtility
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.datasources.entity.auth.LoginType
import com.daldevio.datasources.entity.auth.VerifyEmailAccountResult

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject

import timber.log.Timber
import com.daldevio.base.R

@KoinViewModel
class AuthMethodsViewModel(application: Application) : AuthSocialLoginViewModel(application),
    Loggable {
    /**
     * Together with fileName, this is the Loggable identity of the class, which is passed as the
     * first argument of the Timber.i and Timber.e calls below.
     */
    override val domain: Domain = Domain.AUTH
    override val fileName: String = "AuthMethodsViewModel"

    /**
     * Koin resolves this lazily, so the use case is only fetched on the first verifyEmail call.
     */
    private val verifyEmailAccountUseCase: VerifyEmailAccountUseCase by inject()

    /**
     * The state starts as Idle and only this class writes to it; uiState gives observers a
     * read-only view of the same flow.
     */
    private val _uiState: MutableStateFlow<AuthMethodsScreenUiState> =
        MutableStateFlow(AuthMethodsScreenUiState.Idle)
    val uiState = _uiState.asStateFlow()

    private fun handleEmailAccountResult(response: VerifyEmailResponse) {
        Timber.i(
            this,
            "Email verification result",
            null,
            "handleEmailAccountResult",
            mapOf(
                "email" to response.verifyAccountResult.email,
                "result" to response.verifyAccountResult::class.java.simpleName
            )
        )
        // This replaces the current state whatever it was; which outcome occurred is carried by
        // the subtype of verifyAccountResult, not by a separate state.
        _uiState.update { AuthMethodsScreenUiState.EmailAccountVerificationSuccessful(response.verifyAccountResult) }
    }

    private fun handleError(
        throwable: Throwable,
        authMethodsLoginType: AuthMethodsLoginType
    ) {
        // A user cancellation returns the screen to Idle rather than showing an error, so backing
        // out of a social sign-in dialog leaves no message behind.
        when (throwable is CancelledByUserException) {
            true -> _uiState.update { AuthMethodsScreenUiState.Idle }
            false -> _uiState.update {
                // canTryAgain is always true for email; for social logins it is true only while
                // NetworkUtility reports the device offline. For example, a Google failure while
                // online gives canTryAgain false, and the same failure offline gives true.
                AuthMethodsScreenUiState.Error(
                    title = getString(R.string.global_oops),
                    message = getErrorMessage(
                        throwable = throwable
                    ),
                    loginType = authMethodsLoginType,
                    canTryAgain = when (authMethodsLoginType) {
                        is AuthMethodsLoginType.SocialAccount -> !NetworkUtility.isOnline()
                        is AuthMethodsLoginType.EmailAccount -> true
                    }
                )
            }
        }
    }

    /**
     * This function is used for resetting the UI state to Idle
     */
    fun resetUiState() {
        _uiState.update { AuthMethodsScreenUiState.Idle }
    }

    /**
     * This follows the same sequence as signInWithGoogle, differing only in the LoginType passed
     * and recorded on error: Loading while in progress, then either
     * SocialAccountVerificationSuccessful or handleError.
     */
    fun signInWithFacebook(activity: Activity) {
        onSocialLoginAuth(
            loginType = LoginType.FACEBOOK,
            activity = activity,
            onInProgress = {
                _uiState.update {
                    AuthMethodsScreenUiState.Loading
                }
            },
            onResult = { result: SocialLoginResult ->
                _uiState.update {
                    AuthMethodsScreenUiState.SocialAccountVerificationSuccessful(result)
                }
            },
            onError = { throwable ->
                handleError(
                    throwable = throwable,
                    authMethodsLoginType = AuthMethodsLoginType.SocialAccount(
                        loginType = LoginType.FACEBOOK
                    )
                )
            }
        )
    }

    /**
     * The SocialAccount type built for errors here is what makes handleError apply the online
     * check to canTryAgain.
     */
    fun signInWithGoogle(activity: Activity) {
        onSocialLoginAuth(
            loginType = LoginType.GOOGLE,
            activity = activity,
            onInProgress = {
                _uiState.update {
                    AuthMethodsScreenUiState.Loading
                }
            },
            onResult = { result: SocialLoginResult ->
                _uiState.update {
                    AuthMethodsScreenUiState.SocialAccountVerificationSuccessful(result)
                }
            },
            onError = { throwable ->
                handleError(
                    throwable = throwable,
                    authMethodsLoginType = AuthMethodsLoginType.SocialAccount(LoginType.GOOGLE)
                )
            }
        )
    }

    fun verifyEmail(
        email: String
    ) {
        taskManager.executeSafely(
            callType = "com.daldevio.android.call_type.verify_account",
            block = {
                verifyEmailAccountUseCase
                    .run(
                        VerifyEmailRequest(
                            email = email.trim()
                        )
                    )
                    .collectLatest { event ->
                        event
                            .onProgress {
                                // Because collectLatest is used, a newly emitted event cancels any
                                // unfinished handling of the previous one before this runs.
                                _uiState.update { AuthMethodsScreenUiState.Loading }
                            }
                            .onValue { response ->
                                // Log verification result
                                logVerifyEmailResult(
                                    email = response.verifyAccountResult.email,
                                    isSuccessful = true,
                                    puraAccountExists = (response.verifyAccountResult is VerifyEmailAccountResult.AccountExists)
                                )

                                // The analytics log runs before the state changes. Its
                                // puraAccountExists is true only for an AccountExists result; any
                                // other result counts as a successful verification with no
                                // account.
                                handleEmailAccountResult(response)
                            }
                            .onFail { throwable ->
                                Timber.e(
                                    this@AuthMethodsViewModel,
                                    "Email verification error",
                                    throwable,
                                    "verifyEmail",
                                    mapOf("email" to email)
                                )

                                // Log verification error
                                logVerifyEmailResult(
                                    email = email,
                                    isSuccessful = false,
                                    puraAccountExists = false
                                )

                                // This runs after the error is logged to Timber and to analytics
                                // with puraAccountExists false. Because the EmailAccount type is
                                // passed, the resulting Error always has canTryAgain set to true.
                                handleError(
                                    throwable = throwable,
                                    authMethodsLoginType = AuthMethodsLoginType.EmailAccount(
                                        email = email
                                    )
                                )
                            }
                    }
            }
        )
    }
}
