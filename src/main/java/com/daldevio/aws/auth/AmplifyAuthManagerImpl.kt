/*
 * Wraps the Amplify Kotlin auth facade to provide email/password sign-in, a two-step password
 * reset and hosted-UI social sign-in, and converts each outcome into the app's own result and
 * token types. Both sign-in paths first clear any earlier session and then call the facade. They
 * require a signed-in result whose next step is DONE, fetch the Cognito session and parse its ID
 * token into an AwsUserIdToken. Each public method logs its success or failure through Timber and
 * rethrows errors. There are two exceptions: failures while clearing the session before social
 * sign-in are swallowed, and an unparseable social token still returns a raw token.
 */
package com.daldevio.aws.auth

import android.app.Activity
import com.amplifyframework.auth.AuthProvider
import com.amplifyframework.auth.cognito.AWSCognitoAuthSession
import com.amplifyframework.auth.cognito.exceptions.service.CodeValidationException
import com.amplifyframework.auth.cognito.exceptions.service.UserCancelledException
import com.amplifyframework.auth.options.AuthWebUISignInOptions
import com.amplifyframework.auth.result.AuthResetPasswordResult
import com.amplifyframework.auth.result.step.AuthResetPasswordStep
import com.amplifyframework.auth.result.step.AuthSignInStep
import com.amplifyframework.kotlin.auth.KotlinAuthFacade
import com.daldevio.aws.auth.entity.AwsForgotPasswordResult
import com.daldevio.aws.auth.entity.CancelledByUserException
import com.daldevio.aws.auth.entity.ForgotPasswordConfirmationNeeded
import com.daldevio.aws.auth.entity.IllegalSignInState
import com.daldevio.aws.auth.entity.IllegalSocialSignInState
import com.daldevio.aws.auth.entity.PasswordResetSuccessful
import com.daldevio.aws.auth.entity.UserIdTokenNullException
import com.daldevio.aws.user.AwsUserManager
import com.daldevio.aws.utility.AwsUserIdToken
import com.daldevio.aws.utility.parseAwsUserIdToken
import timber.log.Timber
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.LocalDispatchers
import kotlinx.coroutines.withContext

class AmplifyAuthManagerImpl(
    val authClient: KotlinAuthFacade,
    val awsUserManager: AwsUserManager
) : AwsAuthManager, Loggable {

    /**
     * These are the Loggable properties of this instance, and every Timber.i and Timber.e call
     * here passes the instance as its first argument.
     */
    override val domain = Domain.AWS
    override val fileName = "AmplifyAuthManagerImpl"

    /**
     * This is the second step of a reset started by forgotPassword. It returns
     * PasswordResetSuccessful only when the facade call completes without throwing. Any exception
     * is logged with the email and rethrown unchanged.
     */
    override suspend fun confirmNewPassword(
        email: String,
        newPassword: String,
        confirmationCode: String
    ): AwsForgotPasswordResult {
        try {
            authClient.confirmResetPassword(email, newPassword, confirmationCode)

            Timber.i(
                this,
                message = "Confirm new password successful",
                functionName = "confirmNewPassword",
                args = *arrayOf(mapOf("email" to email))
            )

            return PasswordResetSuccessful
        } catch (e: Exception) {
            Timber.e(
                this,
                message = "Confirm new password error",
                t = e,
                functionName = "confirmNewPassword",
                args = *arrayOf(mapOf("email" to email))
            )
            throw e
        }
    }

    /**
     * Starts a password reset, logs whether the reset is already complete and the name of the next
     * step, and lets toForgotPasswordResult choose the returned result type.
     */
    override suspend fun forgotPassword(email: String): AwsForgotPasswordResult {
        try {
            val result = authClient.resetPassword(email)

            Timber.i(
                this,
                message = "Forgot password result",
                functionName = "forgotPassword",
                args = *arrayOf(mapOf(
                    "email" to email,
                    "is_reset" to result.isPasswordReset,
                    "result" to result.nextStep.resetPasswordStep.name
                ))
            )

            return toForgotPasswordResult(email, result)
        } catch (e: Exception) {
            Timber.e(
                this,
                message = "Forgot password error",
                t = e,
                functionName = "forgotPassword",
                args = *arrayOf(mapOf("email" to email))
            )
            throw e
        }
    }

    /**
     * Runs on the IO dispatcher. It always signs out through awsUserManager before signing in, so
     * the session fetched afterwards belongs to this sign-in rather than to an earlier user.
     */
    override suspend fun signIn(email: String, password: String): AwsUserIdToken =
        withContext(LocalDispatchers.IO) {
            try {
                awsUserManager.signOut()

                val result = authClient.signIn(email, password)

                // Any outcome other than a signed-in result at DONE, such as a further challenge
                // step, counts as a failure. The step name is carried in IllegalSignInState.
                if (!result.isSignedIn || result.nextStep.signInStep != AuthSignInStep.DONE) {
                    val illegalSignInState =
                        IllegalSignInState(result.nextStep.signInStep.name)

                    Timber.e(
                        this@AmplifyAuthManagerImpl,
                        message = "Sign in error",
                        t = illegalSignInState,
                        functionName = "signIn",
                        args = *arrayOf(mapOf("email" to email))
                    )

                    throw illegalSignInState
                }

                // The cast expects the Cognito plugin's session type. A different session type
                // throws ClassCastException, which the outer catch logs and rethrows.
                val session =
                    authClient.fetchAuthSession() as AWSCognitoAuthSession

                // A session without tokens, for example when fetching them failed, gives a null
                // value here and becomes a UserIdTokenNullException.
                val idToken = session.tokensResult.value?.idToken
                    ?: run {
                        val exception = UserIdTokenNullException()

                        Timber.e(
                            this@AmplifyAuthManagerImpl,
                            message = "Sign in error",
                            t = exception,
                            functionName = "signIn",
                            args = *arrayOf(mapOf("email" to email))
                        )

                        throw exception
                    }

                Timber.i(
                    this@AmplifyAuthManagerImpl,
                    message = "Sign in successful",
                    functionName = "signIn",
                    args = *arrayOf(mapOf("email" to email))
                )

                idToken.parseAwsUserIdToken()
            } catch (e: Exception) {
                Timber.e(
                    this@AmplifyAuthManagerImpl,
                    message = "Sign in error",
                    t = e,
                    functionName = "signIn",
                    args = *arrayOf(mapOf("email" to email))
                )
                throw e
            }
        }

    /**
     * Requests the openid, email and profile scopes from Facebook and hands the rest of the flow
     * to showHostedSignIn.
     */
    override suspend fun signInFacebook(activity: Activity): AwsUserIdToken {
        Timber.i(
            this,
            message = "Signing in with Facebook",
            functionName = "signInFacebook"
        )

        val provider = AuthProvider.facebook()

        val options =
            AuthWebUISignInOptions.builder()
                .scopes(listOf("openid", "email", "profile"))
                .build()

        return showHostedSignIn(activity, provider, options)
    }

    /**
     * Same flow as signInFacebook, using the Google provider and the same three scopes.
     */
    override suspend fun signInGoogle(activity: Activity): AwsUserIdToken {
        Timber.i(
            this,
            message = "Signing in with Google",
            functionName = "signInGoogle"
        )

        val provider = AuthProvider.google()

        val options =
            AuthWebUISignInOptions.builder()
                .scopes(listOf("openid", "email", "profile"))
                .build()

        return showHostedSignIn(activity, provider, options)
    }

    /**
     * Shared by both social sign-ins. Unlike signIn, it signs out only when a session is already
     * signed in, and a failure there does not stop the sign-in.
     */
    private suspend fun showHostedSignIn(
        activity: Activity,
        provider: AuthProvider,
        options: AuthWebUISignInOptions
    ): AwsUserIdToken =
        withContext(LocalDispatchers.IO) {
            try {
                signOutIfNeeded()

                val result =
                    authClient.signInWithSocialWebUI(
                        provider,
                        activity,
                        options
                    )

                // Applies the same DONE check as signIn, but reports the failure as
                // IllegalSocialSignInState so callers can tell the two flows apart.
                if (!result.isSignedIn ||
                    result.nextStep.signInStep != AuthSignInStep.DONE
                ) {
                    val illegalSignInState =
                        IllegalSocialSignInState(result.nextStep.signInStep.name)

                    Timber.e(
                        this@AmplifyAuthManagerImpl,
                        message = "Social login error",
                        t = illegalSignInState,
                        functionName = "showHostedSignIn"
                    )

                    throw illegalSignInState
                }

                val session =
                    authClient.fetchAuthSession() as AWSCognitoAuthSession

                val idToken = session.tokensResult.value?.idToken
                    ?: run {
                        val exception = UserIdTokenNullException()

                        Timber.e(
                            this@AmplifyAuthManagerImpl,
                            message = "Social login error",
                            t = exception,
                            functionName = "showHostedSignIn"
                        )

                        throw exception
                    }

                // A parsing failure does not fail the sign-in. The raw ID token is returned with
                // null parsed data, so callers must handle a token whose parsedData is null.
                try {
                    val userToken = idToken.parseAwsUserIdToken()
                    // The email is used only for the log entry, and it falls back to an empty
                    // string when the token has no parsed data or no email.
                    val email = userToken.parsedData?.email ?: ""

                    Timber.i(
                        this@AmplifyAuthManagerImpl,
                        message = "Social login successful",
                        functionName = "showHostedSignIn",
                        args = *arrayOf(mapOf("email" to email))
                    )

                    userToken
                } catch (e: Exception) {
                    Timber.e(
                        this@AmplifyAuthManagerImpl,
                        message = "Social login token parsing error",
                        t = e,
                        functionName = "showHostedSignIn"
                    )

                    AwsUserIdToken(idToken, null)
                }
            } catch (e: Exception) {
                // A user cancellation and a CodeValidationException are both turned into
                // CancelledByUserException without being logged. Every other exception, including
                // the IllegalSocialSignInState and UserIdTokenNullException thrown above, is
                // logged and rethrown.
                when (e) {
                    // Both are reported as a cancellation by the user
                    is UserCancelledException,
                    is CodeValidationException -> throw CancelledByUserException()

                    else -> {
                        Timber.e(
                            this@AmplifyAuthManagerImpl,
                            message = "Social login error",
                            t = e,
                            functionName = "showHostedSignIn"
                        )
                        throw e
                    }
                }
            }
        }

    /**
     * Fetches the current session and signs out through awsUserManager only if it is signed in.
     * Any exception from the fetch, the cast or the sign-out is logged and swallowed, so
     * showHostedSignIn always continues.
     */
    private suspend fun signOutIfNeeded() {
        try {
            val session =
                authClient.fetchAuthSession() as AWSCognitoAuthSession

            if (!session.isSignedIn) return

            awsUserManager.signOut()
        } catch (e: Exception) {
            Timber.e(
                this,
                message = "Can't sign out user. Process continues.",
                t = e,
                functionName = "signOutIfNeeded"
            )
        }
    }

    /**
     * Maps the facade's next reset step onto the app's result types. DONE means the password was
     * reset without a code, and CONFIRM_RESET_PASSWORD_WITH_CODE means confirmNewPassword must be
     * called next with the delivered code.
     */
    private fun toForgotPasswordResult(
        email: String,
        result: AuthResetPasswordResult
    ) = when (result.nextStep.resetPasswordStep) {
        AuthResetPasswordStep.DONE ->
            PasswordResetSuccessful

        AuthResetPasswordStep.CONFIRM_RESET_PASSWORD_WITH_CODE ->
            ForgotPasswordConfirmationNeeded(
                result.nextStep.codeDeliveryDetails?.destination ?: email
            )
    }
}
