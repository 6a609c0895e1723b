/*
 * Runs the create-account screen: it sends the submitted form to the email or social
 * account-creation use case and reports progress, errors and success through one StateFlow of
 * screen states. The email path signs in next with the password just entered, while the social
 * path goes straight to loading remote feature flags; both reach UserSignedIn only once flag
 * loading finishes. The injected flow data must match the form's type, or the request does nothing
 * at all. Analytics events for account creation and sign-up completion are logged along the way,
 * and sign-out callbacks are turned into navigation states.
 */
package com.daldevio.auth.createaccount

import android.app.Application

import com.daldevio.auth.common.AuthSocialLoginViewModel
import com.daldevio.auth.common.SignInUseCase
import com.daldevio.base.analytics.CreatePuraAccountResult
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.SignOutExit
import com.daldevio.base.analytics.SignUpCompleted
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.datasources.entity.auth.AuthEvent
import com.daldevio.designsystem.utility.NavigationCommand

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
import unnamed.toAnalyticsName

/**
 * Koin builds this view model and passes createAccountFlowData as a parameter at creation time, so
 * the flow type (email or social) is fixed for the view model's whole life.
 */
@KoinViewModel
class CreateAccountViewModel(
    application: Application,
    @InjectedParam val createAccountFlowData: CreateAccountFlowData
) : AuthSocialLoginViewModel(application) {

    override val domain: Domain = Domain.AUTH
    override val fileName: String = "CreateAccountViewModel"

    /**
     * Koin's inject delegate resolves these use cases lazily, on first use rather than at
     * construction.
     */
    private val createSocialAccountUseCase: CreateSocialAccountUseCase
            by inject()

    private val createEmailAccountUseCase: CreateEmailAccountUseCase
            by inject()

    private val signInUseCase: SignInUseCase by inject()

    /**
     * Starts at Idle; every path replaces the whole value, so the screen only ever sees the latest
     * state, never a queue of them.
     */
    private val _uiState =
        MutableStateFlow<CreateAccountScreenUiState>(CreateAccountScreenUiState.Idle)
    /**
     * Read-only view handed to the screen, so only this class can change the state.
     */
    val uiState: StateFlow<CreateAccountScreenUiState> = _uiState.asStateFlow()

    private fun createEmailAccount(formData: CreateAccountFormData.EmailPasswordFormData) {
        // If the flow data isn't EmailPassword, the call returns with no state change and no
        // error; the smart cast below lets the email, sessionId and confirmationCode fields be
        // read.
        if (createAccountFlowData is CreateAccountFlowData.EmailPassword) {
            taskManager.executeSafely("com.daldevio.android.call_type.create_email_user") {

                val requestValues = CreateEmailAccountUseCase.RequestValues(
                    email = createAccountFlowData.email,
                    sessionId = createAccountFlowData.sessionId,
                    confirmationCode = createAccountFlowData.confirmationCode,
                    formData = formData
                )

                // collectLatest drops handling of an older emission if a newer one arrives while
                // it is still running; each emitted resource is passed through the progress, value
                // and fail handlers in turn.
                createEmailAccountUseCase.run(requestValues).collectLatest { resource ->
                    resource
                        .onProgress {
                            _uiState.update { CreateAccountScreenUiState.InProgress }
                        }
                        .onValue {
                            // Null user ids are logged as empty strings so the map never holds
                            // null values.
                            Timber.i(this@CreateAccountViewModel, "Email account created", null, "createEmailAccount", mapOf(
                                    "email" to createAccountFlowData.email,
                                    "user_id" to (it.user.firebaseUserId ?: ""),
                                    "pura_user_id" to (it.user.puraUserId ?: ""),
                                ))
                            // Creation counts as successful here even if the sign-in that follows
                            // fails.
                            logCreateAccountResult(true)
                            // No UserSignedIn is set here; the state moves on through
                            // signInEmailUser's own InProgress, UserSignedIn or SignInError
                            // updates.
                            signInEmailUser(
                                SignInCredentials(
                                    email = createAccountFlowData.email,
                                    password = formData.password
                                )
                            )
                        }
                        .onFail { throwable ->
                            Timber.e(this@CreateAccountViewModel, "Create email account error", throwable, "createEmailAccount", mapOf("email" to createAccountFlowData.email))
                            logCreateAccountResult(false)
                            _uiState.update {
                                // Carries the submitted formData along with the message, so the
                                // error state still holds what the user entered.
                                CreateAccountScreenUiState.CreateAccountError(
                                    errorMessage = getErrorMessage(throwable = throwable),
                                    formData = formData
                                )
                            }
                        }
                }
            }
        }
    }

    private fun createSocialAccount(formData: CreateAccountFormData.SocialLoginFormData) {
        // Same guard as the email path: a social form with email flow data is ignored without any
        // state change.
        if (createAccountFlowData is CreateAccountFlowData.SocialLogin) {
            taskManager.executeSafely("com.daldevio.android.call_type.create_social_user") {

                val requestValues = CreateSocialAccountUseCase.RequestValues(
                    email = createAccountFlowData.email,
                    cognitoUsername = createAccountFlowData.cognitoUsername,
                    formData = formData
                )

                createSocialAccountUseCase.run(requestValues).collectLatest { resource ->
                    resource
                        .onProgress {
                            _uiState.update { CreateAccountScreenUiState.InProgress }
                        }
                        .onValue {
                            Timber.i(this@CreateAccountViewModel, "Social account created", null, "createSocialAccount", mapOf(
                                    "email" to createAccountFlowData.email,
                                    "user_id" to (it.user.firebaseUserId ?: ""),
                                    "pura_user_id" to (it.user.puraUserId ?: "")
                                ))
                            logCreateAccountResult(true)
                            // Both the SignUpCompleted event and UserSignedIn wait for onFinish,
                            // so the screen keeps its last state (InProgress, if that was emitted)
                            // until flag loading ends.
                            FeatureFlags.Remote.loadLaunchDarklyFlagValues(
                                taskManager = taskManager,
                                onFinish = {
                                    logSignUpCompleted(true)
                                    _uiState.update {
                                        CreateAccountScreenUiState.UserSignedIn
                                    }
                                }
                            )
                        }
                        .onFail { throwable ->
                            Timber.e(this@CreateAccountViewModel, "Create social account error", throwable, "createSocialAccount", mapOf("email" to createAccountFlowData.email))
                            logCreateAccountResult(false)
                            _uiState.update {
                                CreateAccountScreenUiState.CreateAccountError(
                                    errorMessage = getErrorMessage(throwable = throwable),
                                    formData = formData
                                )
                            }
                        }
                }
            }
        }
    }

    /**
     * Logs one creation result per attempt, tagged with the auth flow and the flow data's email.
     */
    private fun logCreateAccountResult(isSuccessful: Boolean) {
        logEvent(
            CreatePuraAccountResult(
                flow = AnalyticsAppFlow.AUTH_FLOW_V2,
                email = createAccountFlowData.email,
                isSuccessful = isSuccessful
            )
        )
    }

    private fun logSignUpCompleted(isSuccessful: Boolean) {
        // Only success emits SignUpCompleted; a false argument returns at once, so failed sign-ins
        // log nothing here.
        if (!isSuccessful) return
        logEvent(
            SignUpCompleted(
                method = createAccountFlowData.loginType.toAnalyticsName(),
                email = createAccountFlowData.email
            )
        )
    }

    /**
     * The when covers both form subtypes; which one runs is decided by the form's type, then
     * checked again against the flow data.
     */
    fun createAccount(formData: CreateAccountFormData) {
        when (formData) {
            is CreateAccountFormData.EmailPasswordFormData -> createEmailAccount(formData)
            is CreateAccountFormData.SocialLoginFormData -> createSocialAccount(formData)
        }
    }

    /**
     * Public as well as called after email account creation; each SignInError it emits carries
     * these same credentials inside EmailSignIn.
     */
    fun signInEmailUser(signInData: SignInCredentials) {
        taskManager.executeSafely("com.daldevio.android.call_type.sign_in") {
            val requestValues = SignInUseCase.SignInRequestValues(
                signInData,
            )
            signInUseCase.run(requestValues).collectLatest { resource ->
                resource
                    .onProgress {
                        _uiState.update { CreateAccountScreenUiState.InProgress }
                    }
                    .onValue {
                        // Any auth event other than LoginSuccessful counts as a failed sign-in and
                        // is shown as the email-confirmation-needed message, not as a thrown
                        // error.
                        val eventResult = it.authEvent is AuthEvent.LoginSuccessful
                        Timber.i(this@CreateAccountViewModel, "Sign in result", null, "signInEmailUser", mapOf("email" to signInData.email, "result" to eventResult))
                        if (eventResult) {
                            // Unlike the social path, SignUpCompleted is logged before flag
                            // loading starts, not in onFinish.
                            logSignUpCompleted(true)
                            // This cast only runs inside the branch where the is-check above held.
                            val successResult = it.authEvent as AuthEvent.LoginSuccessful
                            val user = successResult.user
                            FeatureFlags.Remote.loadLaunchDarklyFlagValues(
                                taskManager = taskManager,
                                onFinish = {
                                    _uiState.update {
                                        CreateAccountScreenUiState.UserSignedIn
                                    }
                                }
                            )
                        } else {
                            // Passing false logs no event, so this branch only updates the state
                            // below.
                            logSignUpCompleted(false)
                            _uiState.update {
                                CreateAccountScreenUiState.SignInError(
                                    errorMessage = getString(R.string.error_auth_email_confirmation_needed),
                                    type = SignInErrorType.EmailSignIn(signInData)
                                )
                            }
                        }
                    }
                    .onFail { throwable ->
                        Timber.e(this@CreateAccountViewModel, "Sign in error", throwable, "signInEmailUser", mapOf("email" to signInData.email))
                        // A thrown failure gets a message from getErrorMessage, while the
                        // non-success event above uses a fixed string resource.
                        logSignUpCompleted(false)
                        _uiState.update {
                            CreateAccountScreenUiState.SignInError(
                                errorMessage = getErrorMessage(throwable),
                                type = SignInErrorType.EmailSignIn(signInData)
                            )
                        }
                    }
            }
        }
    }

    /**
     * Logs SignOutExit with the given screen event before sign-out starts, then hands signOut
     * three callbacks that update the screen state.
     */
    fun signOutAndNavigate(
        navigationCommand: NavigationCommand,
        screenEvent: DefaultScreenViewedEvent
    ) {
        logEvent(
            SignOutExit(source = screenEvent)
        )
        signOut(
            {
                // The first callback shows progress while sign-out runs.
                _uiState.update { CreateAccountScreenUiState.InProgress }
            },
            {
                // The second and third callbacks emit the same navigation state, so the screen
                // navigates to navigationCommand whichever of them signOut calls.
                _uiState.update { CreateAccountScreenUiState.OnNavigationCommand(navigationCommand) }
            },
            {
                _uiState.update { CreateAccountScreenUiState.OnNavigationCommand(navigationCommand) }
            }
        )
    }
}
