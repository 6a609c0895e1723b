/*
 * Drives the email verification screen: it submits a typed confirmation code, picks the next step
 * from the result, and resends codes. Each request runs as a task whose use-case events (progress,
 * value, failure) become states in two flows, one for verification and one for resending, and each
 * outcome is also logged and sent as an analytics event. When confirmEmail gets a result other
 * than CreateUser, it starts getCustomerData, and both paths end in EmailConfirmedState carrying
 * the code, session and next action. A resend replaces sessionId, so later requests use the new
 * session, and the two reset methods put either flow back to its idle state.
 */
package com.daldevio.auth.verifyemail

import android.app.Application
import com.daldevio.auth.common.AuthBaseViewModel
import com.daldevio.base.analytics.ConfirmationCodeValidationResult
import com.daldevio.base.analytics.EcommAccountValidationResult
import com.daldevio.base.analytics.ResendCodeResult
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.datasources.CustomerData
import com.daldevio.datasources.entity.auth.ConfirmEmailResult
import com.daldevio.datasources.entity.auth.InvalidEmailVerificationCodeException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Koin creates this with the email and session id passed as injected parameters. sessionId is a
 * var because a successful resend replaces it.
 */
@KoinViewModel
class VerifyEmailViewModel(
    application: Application,
    @InjectedParam val email: String,
    @InjectedParam internal var sessionId: String,
) : AuthBaseViewModel(application) {

    override val domain: Domain = Domain.AUTH
    override val fileName: String = "VerifyEmailViewModel"

    /**
     * The use cases come from Koin's lazy inject delegate, so each is resolved the first time it
     * is used rather than at construction.
     */
    private val confirmEmailUseCase: ConfirmEmailUseCase by inject()
    private val getCustomerDataUseCase: GetEmailCustomerDataUseCase by inject()
    private val resendVerificationCodeUseCase: ResendVerificationCodeNewUseCase by inject()

    /**
     * Writable verification state, internal so code in the same module can also set it; observers
     * read it only through the read-only verifyEmailOpUiState view.
     */
    internal val _verifyEmailOpUiState: MutableStateFlow<VerifyEmailOpUiState> =
        MutableStateFlow(VerifyEmailOpUiState.IdleState)
    val verifyEmailOpUiState: StateFlow<VerifyEmailOpUiState> =
        _verifyEmailOpUiState.asStateFlow()

    /**
     * Writable resend state, kept apart from the verification state so a resend can report
     * progress and errors without replacing the code-entry state.
     */
    internal val _resendCodeOpUiState: MutableStateFlow<ResendCodeOpUiState> =
        MutableStateFlow(ResendCodeOpUiState.Idle)
    val resendCodeOpUiState: StateFlow<ResendCodeOpUiState> =
        _resendCodeOpUiState.asStateFlow()

    /**
     * Sends the account-lookup analytics event for this email; getCustomerData calls it with
     * isSuccessful false and accountExists false when the lookup fails.
     */
    internal fun logEcommAccountResult(
        isSuccessful: Boolean,
        accountExists: Boolean,
    ) {
        val event = EcommAccountValidationResult(
                flow = AnalyticsAppFlow.AUTH_FLOW_V2,
                email = email,
                isSuccessful = isSuccessful,
                accountExists = accountExists,
            )

        logEvent(event)
    }

    /**
     * Sends the resend analytics event for this email, with isSuccessful telling whether the
     * resend request succeeded.
     */
    internal fun logResendCodeResult(isSuccessful: Boolean) {
        val event = ResendCodeResult(
            flow = AnalyticsAppFlow.AUTH_FLOW_V2,
            email = email,
            isSuccessful = isSuccessful,
        )

        logEvent(event)
    }

    /**
     * isSuccessful records whether the request completed and isEmailConfirmed whether the code was
     * accepted. A rejected code logs true and false, and any other failure logs false and false.
     */
    internal fun logVerifyEmailResult(isSuccessful: Boolean, isEmailConfirmed: Boolean) {
        val event = ConfirmationCodeValidationResult(
            flow = AnalyticsAppFlow.AUTH_FLOW_V2,
            email = email,
            isSuccessful = isSuccessful,
            isEmailConfirmed = isEmailConfirmed,
        )

        logEvent(event)
    }

    /**
     * Second step after confirmEmail, used for every result except CreateUser. The code has
     * already been accepted at this point, so both success and failure end in EmailConfirmedState
     * and only the next action differs.
     */
    internal fun getCustomerData(confirmationCode: String) {
        taskManager.executeSafely(
            "com.daldevio.android.call_type.get_customer_data",
        ) {
            // The request carries the current sessionId, which may already have been replaced by a
            // resend.
            getCustomerDataUseCase.run(
                GetEmailCustomerDataUseCase.RequestValues(
                    email = email,
                    sessionId = sessionId,
                    confirmationCode = confirmationCode,
                )
            )
                .collectLatest { flowState: UseCaseEvent<GetEmailCustomerDataUseCase.ResponseValues> ->
                    flowState
                        .onProgress {
                            _verifyEmailOpUiState.update { VerifyEmailOpUiState.InProgressState }
                        }
                        .onValue { getCustomerDataResponse: GetEmailCustomerDataUseCase.ResponseValues ->
                            val customerData: CustomerData? = getCustomerDataResponse.customerData
                            // A customer counts as registered exactly when the response holds
                            // non-null customer data.
                            val isCustomerRegistered: Boolean = customerData != null
                            Timber.i(this@VerifyEmailViewModel, "Retrieve customer data successful", null, ::getCustomerData.name, mapOf(
                                    "email" to email,
                                    "is_customer" to isCustomerRegistered,
                                ))

                            logEcommAccountResult(
                                isSuccessful = true,
                                accountExists = isCustomerRegistered,
                            )

                            // Non-null data leads to CreateAccountAction carrying that data, and
                            // null data leads to ConfirmAccountAction.
                            val usePreviousEmailAddressAction: VerifyEmailAction =
                                when {
                                    isCustomerRegistered -> VerifyEmailAction.CreateAccountAction(
                                        customerData = customerData,
                                    )
                                    else -> VerifyEmailAction.ConfirmAccountAction
                                }

                            _verifyEmailOpUiState.update {
                                VerifyEmailOpUiState.EmailConfirmedState(
                                    code = confirmationCode,
                                    sessionId = sessionId,
                                    email = email,
                                    nextAction = usePreviousEmailAddressAction,
                                )
                            }
                        }
                        .onFail { error: Throwable ->
                            Timber.e(this@VerifyEmailViewModel, "Retrieve customer data error", error, ::getCustomerData.name, mapOf("email" to email))
                            // A failed lookup is reported as an unsuccessful check with no
                            // account, and the screen still moves on.
                            logEcommAccountResult(isSuccessful = false, accountExists = false)

                            _verifyEmailOpUiState.update {
                                // On failure the next action is CreateAccountAction with no
                                // customer data, so the flow goes on without prefilled details.
                                VerifyEmailOpUiState.EmailConfirmedState(
                                    code = confirmationCode,
                                    sessionId = sessionId,
                                    email = email,
                                    nextAction = VerifyEmailAction.CreateAccountAction(
                                        customerData = null,
                                    ),
                                )
                            }
                        }
                }
        }
    }

    /**
     * Sends the typed code for this email and session. A CreateUser result ends here, and any
     * other result hands off to getCustomerData, which sets the final state.
     */
    fun confirmEmail(confirmationCode: String) {
        taskManager.executeSafely(
            "com.daldevio.android.call_type.verify_email",
        ) {
            // The request values are built when the task runs, so they read the sessionId held at
            // that moment, including one set by an earlier resend.
            confirmEmailUseCase.run(ConfirmEmailUseCase.RequestValues(
                email = email,
                sessionId = sessionId,
                code = confirmationCode,
            ))
                .collectLatest { flowState: UseCaseEvent<ConfirmEmailUseCase.ConfirmEmailResponse> ->
                    flowState
                        .onProgress {
                            _verifyEmailOpUiState.update { VerifyEmailOpUiState.InProgressState }
                        }
                        .onValue { confirmEmailResponse ->
                            val nextStep = confirmEmailResponse.result::class.simpleName
                            // The next step is logged as the simple class name of the result, or
                            // "unknown" when the class has no simple name, as with anonymous
                            // classes.
                            Timber.i(this@VerifyEmailViewModel, "Email verified", null, "confirmEmail", mapOf(
                                    "email" to email,
                                    "next_step" to (nextStep ?: "unknown"),
                                ))
                            // The event is sent before branching, so every result that reaches
                            // here counts as a confirmed email.
                            logVerifyEmailResult(isSuccessful = true, isEmailConfirmed = true)

                            // Only CreateUser is handled here. Any other result type starts a
                            // second request for the customer data.
                            when(val confirmationCodeResult = confirmEmailResponse.result) {
                                is ConfirmEmailResult.CreateUser -> {
                                    val customerUser = confirmationCodeResult.user
                                    // Builds customer data from the email and the names the result
                                    // returns, so the next screen can prefill them without another
                                    // request.
                                    val minimalCustomerData = CustomerData(
                                        email,
                                        customerUser.firstName,
                                        customerUser.lastName,
                                        0,
                                        0,
                                    )

                                    _verifyEmailOpUiState.update {
                                        VerifyEmailOpUiState.EmailConfirmedState(
                                            code = confirmationCode,
                                            sessionId = sessionId,
                                            email = email,
                                            nextAction = VerifyEmailAction.CreateAccountAction(
                                                customerData = minimalCustomerData,
                                            ),
                                        )
                                    }
                                }

                                else ->  getCustomerData(confirmationCode = confirmationCode)
                            }
                        }
                        .onFail { error: Throwable ->
                            Timber.e(this@VerifyEmailViewModel, "Email verification error", error, "confirmEmail", mapOf("email" to email))

                            // A rejected code stays on the code-entry screen with its own state.
                            // Any other error becomes a generic error state.
                            when (error) {
                                is InvalidEmailVerificationCodeException -> {
                                    logVerifyEmailResult(
                                        isSuccessful = true,
                                        isEmailConfirmed = false,
                                    )

                                    _verifyEmailOpUiState.update {
                                        // The state holds the code reported by the exception, and
                                        // isSessionExpired takes the exception's limit-reached
                                        // flag, so the screen can tell a bad attempt from an
                                        // exhausted session.
                                        VerifyEmailOpUiState.InvalidCodeErrorState(
                                            code = error.invalidCode,
                                            isSessionExpired = error.isLimitReached,
                                        )
                                    }
                                }

                                else -> {
                                    logVerifyEmailResult(
                                        isSuccessful = false,
                                        isEmailConfirmed = false,
                                    )

                                    _verifyEmailOpUiState.update {
                                        // The code the user typed is kept so it can be shown again
                                        // next to the message derived from the error.
                                        VerifyEmailOpUiState.ErrorState(
                                            code = confirmationCode,
                                            message = getErrorMessage(error),
                                        )
                                    }
                                }
                            }
                        }
                }
        }
    }

    /**
     * Requests a new code for this email. isEnforced chooses which flow shows progress: a forced
     * resend marks the invalid-code state as updating, while a normal one drives the resend flow.
     */
    fun resendCode(isEnforced: Boolean = false) {
        taskManager.executeSafely(
            "com.daldevio.android.call_type.resend_verification_code",
        ) {
            Timber.i(this@VerifyEmailViewModel, "Resend verification code start", null, "resendCode", mapOf("email" to email, "forced" to isEnforced))
            resendVerificationCodeUseCase.run(
                ResendVerificationCodeNewUseCase.RequestValues(
                    email = email,
                )
            )
                .collectLatest { flowState: UseCaseEvent<ResendVerificationCodeNewUseCase.ResendResponseValues> ->
                    flowState
                        .onProgress {
                            // On a forced resend, only an InvalidCodeErrorState is copied with
                            // isUpdating set. Every other state stays as it is, and the resend
                            // flow does not move to InProgress.
                            when {
                                isEnforced -> {
                                    _verifyEmailOpUiState.update {
                                        when (it) {
                                            is VerifyEmailOpUiState.InvalidCodeErrorState -> it.copy(isUpdating = true)
                                            else -> it
                                        }
                                    }
                                }
                                else -> {
                                    _resendCodeOpUiState.update {
                                        ResendCodeOpUiState.InProgress
                                    }
                                }
                            }
                        }
                        .onValue { resendVerificationCodeResponse: ResendVerificationCodeNewUseCase.ResendResponseValues ->
                            Timber.i(this@VerifyEmailViewModel, "Resend verification code successful", null, "resendCode", mapOf("email" to email, "forced" to isEnforced))

                            // The analytics event is sent before any state changes.
                            logResendCodeResult(isSuccessful = true)

                            // The session id from the response replaces the held one, so later
                            // confirmEmail and getCustomerData calls send the new session.
                            sessionId = resendVerificationCodeResponse.sessionId

                            // A forced resend clears the invalid-code state and returns to the idle state
                            when {
                                isEnforced -> {
                                    resetVerifyEmailOperationUiState()
                                }
                            }

                            // Both forced and normal resends end with CodeResent in the resend
                            // flow.
                            _resendCodeOpUiState.update {
                                ResendCodeOpUiState.CodeResent
                            }
                        }
                        .onFail { error: Throwable ->
                            Timber.e(this@VerifyEmailViewModel, "Resend verification code error", error, "resendCode", mapOf("email" to email, "forced" to isEnforced))

                            // A failed resend is reported before any state changes.
                            logResendCodeResult(isSuccessful = false)

                            // A failed forced resend also clears the invalid-code state
                            when {
                                isEnforced -> {
                                    _verifyEmailOpUiState.update {
                                        VerifyEmailOpUiState.IdleState
                                    }
                                }
                            }

                            // The resend flow shows an error after both forced and normal
                            // failures.
                            _resendCodeOpUiState.update {
                                ResendCodeOpUiState.Error()
                            }
                        }
                }
        }
    }

    /**
     * Returns the resend flow to Idle, which clears a shown CodeResent or Error.
     */
    fun resetResendCodeOperationUiState() {
        _resendCodeOpUiState.update { ResendCodeOpUiState.Idle }
    }

    /**
     * Returns the verification flow to IdleState. A successful forced resend also calls this to
     * leave the invalid-code state.
     */
    fun resetVerifyEmailOperationUiState() {
        _verifyEmailOpUiState.update { VerifyEmailOpUiState.IdleState }
    }
}
