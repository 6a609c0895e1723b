/*
 * Drives email sign-up for a screen. It logs which sign-up method was tapped, runs the
 * registration use case, and maps its progress, result and failure onto the shared screen state
 * and event stream. A successful registration logs completion and publishes the auth event only
 * after remote feature flag values load, while any other result is published at once. In both
 * cases the screen state returns to normal two seconds later on the main thread.
 */
package unnamed

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.daldevio.base.analytics.AuthMethod
import com.daldevio.base.analytics.SignUpCompleted
import com.daldevio.base.analytics.SignUpScreenEvent
import com.daldevio.base.analytics.SignUpWithServiceTapped
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

class SignUpViewModel(application: Application) : SocialLoginViewModel(application) {

    /**
     * Resolved on first read through UseCaseLazyInitializer, which asks the injection container
     * for a RegisterUseCase.
     */
    private val signUpUseCase: RegisterUseCase by lazy(zk9.b(), UseCaseLazyInitializer(this, null, null))

    /**
     * Track Event on sign up screen.
     *
     */
    fun trackSignUpTapped(loginType: LoginType) {
        // Each login type maps to its matching auth method, and email and password is reported as
        // free-form.
        when (loginType) {
            LoginType.GOOGLE -> logAnalyticsEvent(
                SignUpWithServiceTapped(
                    SignUpScreenEvent(),
                    AuthMethod.GOOGLE
                )
            )
            LoginType.FACEBOOK -> logAnalyticsEvent(
                SignUpWithServiceTapped(
                    SignUpScreenEvent(),
                    AuthMethod.FACEBOOK
                )
            )
            LoginType.EMAIL_AND_PASSWORD -> logAnalyticsEvent(
                SignUpWithServiceTapped(
                    SignUpScreenEvent(),
                    AuthMethod.FREE_FORM
                )
            )
        }
    }

    /**
     * @param signUpData SignUp data values entered during SignUpForm.
     */
    fun signUpWithEmail(signUpData: UserSignUpData) {
        taskManager.executeSafely(
            "com.daldevio.android.call_type.sign_up_with_email_and_password"
        ) {

            val requestValues = RegisterUseCase.RegisterRequest(
                signUpData.email,
                signUpData.firstName,
                signUpData.lastName,
                signUpData.password
            )
            // collectLatest cancels handling of an earlier state if a newer one arrives before
            // that handling finishes.
            signUpUseCase.run(requestValues).collectLatest { state ->
                when (state) {
                    is InProgress -> {
                        // Each InProgress emission logs an auth start and puts the screen in its
                        // loading state.
                        trackAuthStarted(this@SignUpViewModel, AuthMethod.FREE_FORM.serializedName)
                        scopeFlow.update { ScreenUiState(ScreenStateFactory.loading()) }
                    }
                    is Value -> {
                        // Value results are read as a RegisterResponse, whose auth event decides
                        // what follows.
                        val signUpAuthEvent =
                            (state.responseValues as RegisterUseCase.RegisterResponse).authEvent
                        onSignUpResult(signUpAuthEvent, signUpData)
                    }
                    is Fail -> {
                        handleFailure(state.throwable, "Error while signing up")
                    }
                }
            }
        }
    }

    fun onSignUpResult(authEvent: LoginResult, signUpData: UserSignUpData) {
        if (authEvent is LoginResult.LoginSuccessful) {
            analyticsRepository.logEvent(
                SignUpCompleted(
                    AuthMethod.FREE_FORM,
                    signUpData.lastName
                )
            )
            // The auth event waits for the flag values, so listeners receive it only after they
            // have loaded.
            FeatureFlags.Remote.loadLaunchDarklyFlagValues(
                taskManager,
                {
                    // The auth event is only published once the flag values have been loaded
                    eventLiveData.sendEvent(authEvent)
                }
            )
        } else {
            eventLiveData.sendEvent(authEvent)
        }

        // Runs after both success and failure, before the delayed reset.
        trackAuthFinished(this, AuthMethod.FREE_FORM.serializedName)
        // After 2000 ms the screen leaves its loading state, and the reset is posted to the main
        // looper whatever thread this runs on.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                resetState()
            },
            2000L
        )
    }

    private fun resetState() {
        scopeFlow.update { ScreenUiState(ScreenStateFactory.normal()) }
    }
}
