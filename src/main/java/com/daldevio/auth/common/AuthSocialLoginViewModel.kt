/*
 * Runs a Facebook or Google sign-in check and turns its outcome into a SocialLoginResult for the
 * caller, logging analytics events along the way. onSocialLoginAuth starts the verify use case
 * through taskManager and hands each emitted value to handleSocialAccountVerificationResult. An
 * existing account waits for remote feature flags before it is reported. Any other outcome
 * triggers a customer-data lookup by email, and what that lookup returns decides the result. All
 * outcomes reach the caller only through the onInProgress, onResult and onError callbacks.
 */
package com.daldevio.auth.common

import android.app.Activity
import android.app.Application
import com.daldevio.auth.authmethods.GetSocialCustomerDataUseCase
import com.daldevio.auth.authmethods.VerifySocialLoginAccountUseCase
import com.daldevio.aws.auth.entity.CancelledByUserException
import com.daldevio.base.analytics.EcommAccountValidationResult
import com.daldevio.base.analytics.EmailValidationResult
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.SignInComplete
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.CustomWeakReference
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.datasources.CustomerData
import com.daldevio.datasources.entity.auth.LoginType
import com.daldevio.datasources.entity.auth.VerifySocialAccountResult
import kotlinx.coroutines.flow.collectLatest
import org.koin.core.component.inject
import timber.log.Timber
import unnamed.toAnalyticsName

abstract class AuthSocialLoginViewModel(application: Application) : AuthBaseViewModel(application) {
    override val domain = Domain.AUTH
    override val fileName = "AuthSocialLoginViewModel"

    /**
     * Both use cases are resolved through Koin's lazy inject, so they are fetched on first access
     * rather than at construction.
     */
    internal val getSocialCustomerDataUseCase: GetSocialCustomerDataUseCase by inject()
    internal val verifySocialAccountUseCase: VerifySocialLoginAccountUseCase by inject()
    
    /**
     * Lookup outcomes go only to the two callbacks. A null customerData counts as success and
     * means no customer record matched the email.
     */
    private fun getSocialCustomerData(email: String, onCustomerDataRetrieved: (CustomerData?) -> Unit, onError: (Throwable) -> Unit) {
        taskManager.executeSafely("com.daldevio.android.call_type.get_customer_data") {
            // collectLatest cancels the handling of an earlier emission if a newer one arrives
            // before it finishes.
            getSocialCustomerDataUseCase.run(GetSocialCustomerDataUseCase.RequestValues(email)).collectLatest { event ->
                event.onValue { response ->
                    val customerData = response.customerData
                    Timber.i(this@AuthSocialLoginViewModel, "Customer data for social account retrieved", null, "getSocialCustomerData", mapOf("email" to email, "is_customer" to (customerData != null)))
                    onCustomerDataRetrieved(customerData)
                }.onFail { throwable ->
                    Timber.e(this@AuthSocialLoginViewModel, "Customer data retrieval for social account error", throwable, "getSocialCustomerData", mapOf("email" to email))
                    onError(throwable)
                }
            }
        }
    }

    private fun logEcommAccountValidationResult(email: String, isSuccessful: Boolean, ecommAccountExists: Boolean) {
        logEvent(EcommAccountValidationResult(AnalyticsAppFlow.AUTH_FLOW_V2, email, isSuccessful, ecommAccountExists))
    }
    
    private fun logSignInComplete(email: String, loginType: LoginType, isSuccessful: Boolean) {
        logEvent(SignInComplete(loginType.toAnalyticsName(), email, isSuccessful))
    }

    /**
     * Public so subclasses can log it too. Here it gets true for puraAccountExists only when
     * verification returned AccountExists.
     */
    fun logVerifyEmailResult(email: String, isSuccessful: Boolean, puraAccountExists: Boolean) {
        logEvent(EmailValidationResult(AnalyticsAppFlow.AUTH_FLOW_V2, email, isSuccessful, puraAccountExists))
    }

    fun onSocialLoginAuth(loginType: LoginType, activity: Activity, onInProgress: () -> Unit, onResult: (SocialLoginResult) -> Unit, onError: (Throwable) -> Unit) {
        // Any login type other than FACEBOOK uses the Google call-type key.
        val taskType = if (loginType == LoginType.FACEBOOK) "com.daldevio.android.call_type.verify_facebook_account" else "com.daldevio.android.call_type.verify_google_account"
        taskManager.executeSafely(taskType) {
            verifySocialAccountUseCase.run(VerifySocialLoginAccountUseCase.Request(loginType, CustomWeakReference(activity))).collectLatest { event ->
                event.onProgress {
                    onInProgress()
                }.onValue { response ->
                    val verifyAccountResult = response.result
                    // Every successful verification is logged as a validated email, whichever
                    // result type it carries.
                    logVerifyEmailResult(verifyAccountResult.email, true, verifyAccountResult is VerifySocialAccountResult.AccountExists)
                    handleSocialAccountVerificationResult(verifyAccountResult, loginType, onResult)
                }.onFail { throwable ->
                    if(throwable !is CancelledByUserException) {
                        // No email is known on failure, so the event carries an empty one.
                        logVerifyEmailResult("", false, false)
                        Timber.e(this@AuthSocialLoginViewModel, "Social login verification error", throwable, "onSocialLoginAuth")
                    }
                    onError(throwable)
                }
            }
        }
    }

    internal fun handleSocialAccountVerificationResult(verifyAccountResult: VerifySocialAccountResult, loginType: LoginType,
                                                       onResult: (SocialLoginResult) -> Unit) {
        Timber.i(this, "Social login verification result", null, "handleSocialAccountVerificationResult",
            mapOf("login_type" to loginType.name, "email" to verifyAccountResult.email, "result" to (verifyAccountResult::class.simpleName ?: "unknown")))
        when (verifyAccountResult) {
            is VerifySocialAccountResult.AccountExists -> {
                // Feature flags are loaded for the signed-in user before the result is reported
                FeatureFlags.Remote.loadLaunchDarklyFlagValues(taskManager) {
                    // Only this branch logs a completed sign-in. The other paths log an ecomm
                    // account validation instead.
                    logSignInComplete(verifyAccountResult.email, loginType, true)
                    onResult(SocialLoginResult.AccountExists(loginType, verifyAccountResult.email))
                }
            }
            else -> {
                // The else branch assumes AccountIncomplete is the only other subtype. Any other
                // subtype would throw ClassCastException here.
                verifyAccountResult as VerifySocialAccountResult.AccountIncomplete
                getSocialCustomerData(verifyAccountResult.email, { existingCustomerData ->
                    logEcommAccountValidationResult(verifyAccountResult.email, true, existingCustomerData != null)
                    // With no matching customer, the result carries a new CustomerData built from
                    // the names the social provider returned.
                    if (existingCustomerData == null) {
                        onResult(SocialLoginResult.AccountIncomplete(loginType, verifyAccountResult.email, verifyAccountResult.cognitoUsername, CustomerData(verifyAccountResult.email, verifyAccountResult.firstName, verifyAccountResult.lastName)))
                    } else {
                        onResult(SocialLoginResult.CustomerMatched(loginType, verifyAccountResult.email,
                            verifyAccountResult.cognitoUsername, existingCustomerData))
                    }
                },
                { throwable ->
                    logEcommAccountValidationResult(verifyAccountResult.email, false, false)
                    // A failed lookup still ends in onResult, never onError. It yields
                    // CustomerMatched with a CustomerData holding the email, empty names and
                    // zeros.
                    onResult(SocialLoginResult.CustomerMatched(loginType, verifyAccountResult.email, verifyAccountResult.cognitoUsername, CustomerData(verifyAccountResult.email, "", "", 0, 0)))
                }
                )
            }
        }
    }
}
