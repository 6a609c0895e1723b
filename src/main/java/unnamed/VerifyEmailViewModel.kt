/*
 * Drives the email verification screen after sign-up. restoreState loads the email and password,
 * and then resendVerificationCode or confirmSignUp runs a use-case flow through the task manager.
 * Each InProgress, Value or Fail state is turned into a screen state on scopeFlow and an outcome
 * on authEventState, which the screen reads as authEvents.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import com.amazonaws.services.cognitoidentityprovider.model.CodeMismatchException
import com.amazonaws.services.cognitoidentityprovider.model.ExpiredCodeException
import com.daldevio.base.analytics.AuthMethod
import com.daldevio.base.analytics.SignUpCompleted
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import org.koin.core.component.inject
import timber.log.Timber

class VerifyEmailViewModel(application: Application) : AuthBaseViewModel(application), Loggable {
    override val domain get() = Domain.AUTH
    override val fileName get() = "AuthVerifyEmailViewModel"

    /**
     * Only restoreState sets these. Reading either one before it has run with non-null arguments
     * throws, so every action depends on that call order.
     */
    private lateinit var email: String
    private lateinit var password: String

    private val resendCodeUseCase by inject<ResendCodeUseCase>()
    private val confirmSignUpUseCase by inject<AuthVerificationUseCase>()

    /**
     * Holds the pending outcome for the screen, where null means none.
     */
    private val authEventState = MutableStateFlow<AuthEvent?>(null)
    val authEvents = authEventState.asStateFlow()

    fun getEmail(): String = email
    /**
     * Handles resend results. CONFIRMATION_NEEDED is published as CODE_RESENT, and any other
     * event, null included, is published unchanged. The screen always returns to the base state,
     * which clears the progress set by InProgress.
     */
    fun applyAuthEvent(authEvent: AuthEvent?) {
        authEventState.value = when (authEvent) {
            AuthEvent.CONFIRMATION_NEEDED -> AuthEvent.CODE_RESENT
            else -> authEvent
        }
        scopeFlow.value = ScreenState.of(ScreenStateFactory.base())
    }

    //region application flow
    fun handleAuthEvent(authEvent: AuthEvent?) {
        // Sign-up completion is logged only for a successful login, and it is logged before the
        // flags load.
        if (authEvent == AuthEvent.LOGIN_SUCCESSFUL) {
            analyticsRepository.logEvent(SignUpCompleted(AuthMethod.FREE_FORM, getEmail()))
        }
        // The event is published only from this callback, which runs after the remote flag values
        // load, so observers see it after that load and not right away.
        FeatureFlags.Remote.loadLaunchDarklyFlagValues(taskManager) {
            authEventState.value = authEvent
        }
    }

    fun handleConfirmError(throwable: Throwable) {
        Timber.e(this, "Confirm user email error", throwable)
        // Code mismatch becomes CODE_INVALID and an expired code becomes CODE_EXPIRED. Any other
        // error goes to the shared handleFailure. In every case the screen returns to the base
        // state.
        when (throwable) {
            is CodeMismatchException -> authEventState.value = AuthEvent.CODE_INVALID
            is ExpiredCodeException -> authEventState.value = AuthEvent.CODE_EXPIRED
            else -> handleFailure(throwable)
        }
        scopeFlow.value = ScreenState.of(ScreenStateFactory.base())
    }

    /**
     * Clearing to null lets the same event be delivered again later, because a StateFlow does not
     * re-emit a value equal to its current one.
     */
    fun resetAuthEvent() {
        authEventState.value = null
    }
    //endregion

    //region actions
    fun resendVerificationCode() {
        taskManager.executeSafely("com.daldevio.android.call_type.resend_verification_code") {
            // collectLatest cancels handling of an earlier state when a newer one arrives.
            resendCodeUseCase.run(ResendCodeUseCase.Request(getEmail(), password)).collectLatest {
                when (it) {
                    is InProgress -> scopeFlow.value = ScreenState.of(ScreenStateFactory.progress())
                    is Value -> {
                        applyAuthEvent(if (it.responseValues.loginResult is LoginResult.LoginSuccessful) AuthEvent.LOGIN_SUCCESSFUL else AuthEvent.CONFIRMATION_NEEDED)
                    }
                    is Fail -> {
                        Timber.e(this, "Resend verification code error", it.throwable)
                        handleFailure(it.throwable)
                        scopeFlow.value = ScreenState.of(ScreenStateFactory.base())
                    }
                }
            }
        }
    }

    fun confirmSignUp(confirmationCode: String) {
        taskManager.executeSafely("com.daldevio.android.call_type.confirm_sign_up") {
            // On the Value path, unlike resend, the result goes to handleAuthEvent, so
            // CONFIRMATION_NEEDED stays as it is and publishing waits for the flag load.
            confirmSignUpUseCase.run(AuthVerificationUseCase.VerificationRequest(getEmail(), password, confirmationCode)).collectLatest {
                when (it) {
                    is InProgress -> scopeFlow.value = ScreenState.of(ScreenStateFactory.progress())
                    is Value -> {
                        handleAuthEvent(if (it.responseValues.authEvent is LoginResult.LoginSuccessful) AuthEvent.LOGIN_SUCCESSFUL else AuthEvent.CONFIRMATION_NEEDED)
                    }
                    is Fail -> {
                        handleConfirmError(it.throwable)
                    }
                }
            }
        }
    }
    //endregion

    override fun restoreState(arguments: Bundle?) {
        // With null arguments nothing is set. A missing key makes !! throw a NullPointerException.
        arguments?.apply {
            email = getString("com.daldevio.android.extra.email")!!
            password = getString("com.daldevio.android.extra.password")!!
        }
    }

    enum class AuthEvent {
        LOGIN_SUCCESSFUL,
        CONFIRMATION_NEEDED,
        CODE_EXPIRED,
        CODE_INVALID,
        CODE_RESENT
    }
}
