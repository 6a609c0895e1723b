/*
 * Drives Google and Facebook sign-in for auth screens. Each request runs the login use case as a
 * task keyed by call type and collects its stream of progress, value and failure responses. These
 * become screen state updates, analytics events and LoginResult emissions on eventLiveData.
 * Successful logins wait for remote flag values to load before they are emitted, while other
 * results go out at once. Failures are logged, reported as an unsuccessful sign-in and reset the
 * screen to idle.
 */
package unnamed

import android.app.Activity
import android.app.Application
import androidx.lifecycle.LiveData
import com.daldevio.base.analytics.AuthMethod
import com.daldevio.base.analytics.SignInComplete
import com.daldevio.base.analytics.SignUpCompleted
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.utility.CustomWeakReference
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value

abstract class SocialLoginViewModel(application: Application) : AuthBaseViewModel(application), Loggable {

    override val domain = Domain.AUTH
    override val fileName = "AuthSocialLoginViewModel"

    // Resolved lazily from the root Koin scope.
    private val signInUseCaseLazy = lazy(KoinPlatformTools.defaultLazyMode()) {
        getKoin().scopeRegistry.rootScope.get<LoginUseCase>(LoginUseCase::class, null, null)
    }

    private val useCase: LoginUseCase
        get() = signInUseCaseLazy.value

    val eventLiveData = EventLiveData()
    /**
     * Observers get a read-only LiveData view of the same event source.
     */
    val liveEvents: LiveData<LoginResult> = eventLiveData

    fun signInWithGoogle(activity: Activity, isSigningUp: Boolean) {
        launchSocialSignIn(LoginType.GOOGLE, isSigningUp, activity)
    }

    fun signInWithFacebook(activity: Activity, isSigningUp: Boolean) {
        launchSocialSignIn(LoginType.FACEBOOK, isSigningUp, activity)
    }

    private fun launchSocialSignIn(loginType: LoginType, isSigningUp: Boolean, activity: Activity) {
        // Any login type other than FACEBOOK uses the Google call-type key.
        val callType = if (loginType == LoginType.FACEBOOK) {
            "com.daldevio.android.call_type.sign_in_with_facebook"
        } else {
            "com.daldevio.android.call_type.sign_in_with_google"
        }

        taskManager.executeSafely(callType) {
            // The activity is passed wrapped in CustomWeakReference rather than held directly by
            // the request.
            val requestValues = LoginUseCase.LoginRequestValues(
                loginType,
                CustomWeakReference(activity)
            )

            // collectLatest cancels handling of a response that is still in progress when the next
            // one arrives.
            useCase.run(requestValues).collectLatest { response ->
                when (response) {
                    is InProgress -> {
                        // The isSigningUp flag only picks which start event is tracked; the
                        // loading state is set either way.
                        if (isSigningUp) {
                            AuthAnalytics.trackSignUpStarted(this@SocialLoginViewModel, loginType.name)
                        } else {
                            AuthAnalytics.trackSignInStarted(this@SocialLoginViewModel, loginType.name)
                        }
                        scopeFlow.update { it.copy(screenState = ScreenState.loading()) }
                    }

                    is Value -> {
                        val responseValues = response.responseValues
                        handleAuthEvent(responseValues.authEvent, loginType, isSigningUp)
                    }

                    is Fail -> {
                        // Social failures go through the shared path with no email, so the failure
                        // event carries null.
                        handleSignInAuthError(
                            throwable = response.throwable,
                            logMessage = "Error while signing in with social login"
                        )
                    }
                }
            }
        }
    }

    private fun handleAuthEvent(authEvent: LoginResult, loginType: LoginType, isSigningUp: Boolean) {
        if (authEvent is LoginResult.LoginSuccessful) {

            // Every type except FACEBOOK is reported as GOOGLE.
            val analyticsAuthMethod = when (loginType) {
                LoginType.FACEBOOK -> AuthMethod.FACEBOOK
                else -> AuthMethod.GOOGLE
            }

            if (isSigningUp) {
                AuthAnalytics.trackSignUpCompleted(this@SocialLoginViewModel, analyticsAuthMethod.serializedName)
                logAnalyticsEvent(event = SignUpCompleted(method = AuthMethod.FREE_FORM, email = ""))
            } else {
                AuthAnalytics.trackSignInCompleted(this@SocialLoginViewModel, analyticsAuthMethod.serializedName)
                logAnalyticsEvent(
                    event = SignInComplete(
                        method = analyticsAuthMethod,
                        email = "",
                        isSuccessful = true
                    )
                )
            }

            // The success result is emitted only from this callback, so observers see it after the
            // flag load reports back.
            FeatureFlags.Remote.loadLaunchDarklyFlagValues(taskManager) {
                eventLiveData.emit(authEvent)
            }
        } else {
            // Non-success results skip analytics and flag loading.
            eventLiveData.emit(authEvent)
        }
    }

    fun cancelSignIn() {
        scopeFlow.update { it.copy(screenState = ScreenState.idle()) }
        // The screen is set to idle first, then the tasks in taskManager are disposed.
        taskManager.disposeAll()
    }

    protected fun handleFailure(throwable: Throwable, logMessage: String) {
        Timber.e(this, logMessage, throwable)
        // Passes the throwable on to the single-argument handleFailure overload before the screen
        // is set back to idle.
        handleFailure(throwable)
        scopeFlow.update { it.copy(screenState = ScreenState.idle()) }
    }

    protected fun handleSignInAuthError(throwable: Throwable, logMessage: String, email: String? = null) {
        // Records an unsuccessful SignInComplete with the given email before logging and resetting
        // state.
        logAnalyticsEvent(
            event = SignInComplete(
                method = AuthMethod.FREE_FORM,
                email = email,
                isSuccessful = false
            )
        )
        handleFailure(throwable, logMessage)
    }
}
