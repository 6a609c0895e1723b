/*
 * Runs the password step of sign-in for an email that is fixed when the view model is created.
 * signIn pairs that email with the typed password, runs the sign-in use case through the task
 * manager, and maps each progress, value or failure onto the one uiState flow the screen observes.
 * A successful login logs analytics and waits for remote feature flags before publishing Success.
 * Any other auth event, or a failure, publishes Error with the credentials attached, and
 * resetUiState puts the flow back to Idle.
 */
package com.daldevio.auth.enterpassword

import android.app.Application
import com.daldevio.auth.common.AuthBaseViewModel
import com.daldevio.auth.common.SignInUseCase
import com.daldevio.base.analytics.AuthMethod
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.SignInComplete
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.datasources.entity.auth.AuthEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam
import org.koin.core.component.inject
import timber.log.Timber
import com.daldevio.auth.R
import unnamed.SignInCredentials

@KoinViewModel
class EnterPasswordScreenViewModel(
    application: Application,
    @InjectedParam val email: String
) : AuthBaseViewModel(application) {
    override val domain: Domain
        get() = Domain.AUTH
    override val fileName: String
        get() = "EnterPasswordScreenViewModel"

    /**
     * Resolved lazily from Koin on first use, so a missing binding surfaces only when signIn runs.
     */
    private val signInUseCase: SignInUseCase by inject()

    /**
     * Starts Idle; only this class writes it, while callers see the read-only uiState.
     */
    private val _uiState = MutableStateFlow<EnterPasswordScreenUiState>(EnterPasswordScreenUiState.Idle)
    val uiState: StateFlow<EnterPasswordScreenUiState> = _uiState.asStateFlow()

    fun resetUiState() {
        _uiState.update { EnterPasswordScreenUiState.Idle }
    }

    fun signIn(password: String) {
        val action = "com.daldevio.android.call_type.sign_in"
        taskManager.executeSafely(action) {
            val signInData = SignInCredentials(email = email, password = password)
            // collectLatest cancels the handling of an earlier emission when a newer one arrives,
            // so work still running for an older emission can be dropped.
            signInUseCase.run(SignInUseCase.SignInRequestValues(signInData = signInData)).collectLatest {
                it.onProgress {
                    _uiState.update { EnterPasswordScreenUiState.Loading }
                }.onValue { response ->
                    processResponse(response, signInData)
                }.onFail { errorHandle ->
                    Timber.e(this, "Sign in error", errorHandle, "signIn", mapOf("email" to email))
                    logSignInResult(false)

                    // The Error state carries the attempted credentials and the failure itself
                    // alongside the resolved message.
                    _uiState.update { EnterPasswordScreenUiState.Error(getErrorMessage(errorHandle), signInData, errorHandle) }
                }
            }
        }
    }

    private fun logSignInResult(isSuccess: Boolean) {

        // Both the success and failure paths go through here, so every finished attempt is
        // recorded, always as FREE_FORM.
        logEvent(SignInComplete(
            method = AuthMethod.FREE_FORM,
            email = email,
            isSuccess = isSuccess,
        ))
    }

    private fun processResponse(response: SignInUseCase.SignInResponseValues, signInData: SignInCredentials) {
        // simpleName is null for anonymous classes, hence the "unknown" fallback.
        Timber.i(
            this,
            "Sign in auth event result",
            null,
            "processResponse",
            mapOf("email" to email, "result" to (response.authEvent::class.simpleName ?: "unknown"))
        )
        when (response.authEvent) {
            is AuthEvent.LoginSuccessful -> {
                logSignInResult(true)
                // Success is published only from this callback, so uiState stays Loading until
                // flag loading calls back.
                FeatureFlags.Remote.loadLaunchDarklyFlagValues(taskManager) {
                    _uiState.update { EnterPasswordScreenUiState.Success }
                }
            }

            else -> {
                // Any event other than LoginSuccessful counts as a failed sign-in; the message
                // nests the confirmation text inside the technical-difficulties text, and there is
                // no error handle to pass.
                logSignInResult(false)
                _uiState.update {
                    EnterPasswordScreenUiState.Error(
                        getString(
                            R.string.error_technical_difficulties,
                            getString(R.string.error_auth_email_confirmation_needed)
                        ),
                        signInData,
                        null
                    )
                }
            }
        }
    }
}
