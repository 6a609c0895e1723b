/*
 * Implements AuthManager on an AWSMobileClient, running sign-up, sign-in, password reset, hosted
 * social login and sign-out as suspend functions on LocalDispatchers.IO. Each public operation
 * logs its start and result, maps the client's result objects onto the app's navigation or outcome
 * types, and logs and rethrows any exception unchanged. The email sign-in, sign-up and
 * hosted-login paths first call signOutIfSignedIn to end any current session, and that helper
 * swallows its own failures. Sign-out tries a token-invalidating sign-out first and falls back to
 * a plain one when that throws.
 */
package unnamed

import android.app.Activity
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.HostedUIOptions
import com.amazonaws.mobile.client.SignInUIOptions
import com.amazonaws.mobile.client.SignOutOptions
import com.amazonaws.mobile.client.UserState
import com.amazonaws.mobile.client.UserStateDetails
import com.amazonaws.mobile.client.results.ForgotPasswordResult
import com.amazonaws.mobile.client.results.ForgotPasswordState
import com.amazonaws.mobile.client.results.SignInState
import com.amazonaws.mobile.client.results.SignUpResult
import com.daldevio.aws.auth.entity.IllegalForgotPasswordState
import com.daldevio.aws.auth.entity.IllegalSignInState
import com.daldevio.aws.auth.entity.IllegalSocialSignInState
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.LocalDispatchers
import io.reactivex.BackpressureStrategy
import kotlinx.coroutines.withContext

class AwsAuthManager(private val awsClient: AWSMobileClient) : AuthManager, Loggable {

    /**
     * Together with fileName, identifies this class in every Logger call that passes this or
     * this@AwsAuthManager.
     */
    override val domain = Domain.AWS
    override val fileName = "AwsAuthManagerImpl"

    /**
     * Starts a password reset for email, and mapResult turns the returned state into navigation. A
     * state other than CONFIRMATION_CODE or DONE reaches the caller as IllegalForgotPasswordState.
     */
    override suspend fun forgotPassword(email: String): ForgotPasswordNavigation = withContext(LocalDispatchers.IO) {
        try {
            Logger.i(this@AwsAuthManager, "Forgot password")
            val forgotPasswordResult = awsClient.forgotPassword(email)
            Logger.i(this@AwsAuthManager, "Forgot password successful ${forgotPasswordResult.state}")
            forgotPasswordResult.mapResult()
        } catch (exception: Exception) {
            Logger.e(this@AwsAuthManager, "Forgot password error", exception)
            throw exception
        }
    }

    /**
     * Confirms the account with the code. When a() on the result is true, it signs in with the
     * same email and password and wraps the returned string in SignUpSuccess. When a() is false,
     * it returns ConfirmationRequired with the destination from b(). The password is used only for
     * that follow-up sign-in.
     */
    override suspend fun confirmSignUp(email: String, password: String, confirmationCode: String) =
        withContext(LocalDispatchers.IO) {
            try {
                Logger.i(this@AwsAuthManager, "Confirm sign up")
                val confirmSignUpResult = awsClient.confirmSignUp(email, confirmationCode)
                Logger.i(this@AwsAuthManager, "Confirm sign up successful ${confirmSignUpResult.a()}")

                if (confirmSignUpResult.a()) {
                    // signInWithEmail first signs out any current session and logs its own errors,
                    // so a failure here is logged twice: once there and once in the catch below.
                    SignUpSuccess(accessToken = signInWithEmail(email = email, password = password))
                } else {
                    val confirmationRequired = confirmSignUpResult.b().destination
                    ConfirmationRequired(confirmationOn = confirmationRequired)
                }

            } catch (exception: Exception) {
                Logger.e(this@AwsAuthManager, "Confirm sign up error", exception)
                throw exception
            }
        }

    /**
     * Returns a string only when the sign-in finishes with SignInState.DONE. Any other state is
     * thrown as IllegalSignInState instead of being returned, so this method cannot carry a
     * multi-step sign-in forward.
     */
    override suspend fun signInWithEmail(email: String, password: String): String =
        withContext(LocalDispatchers.IO) {
            try {
                Logger.i(this@AwsAuthManager, "Sign in with email and password")
                // A failure to end the previous session is logged inside the helper and ignored,
                // so the sign-in still goes ahead.
                signOutIfSignedIn()

                val result = awsClient.signIn(email, password, null)

                if (result.signInState == SignInState.DONE) {
                    Logger.i(this@AwsAuthManager, "Sign in successful")
                    // This is read from the client only after the DONE check and becomes the
                    // method's String result.
                    awsClient.e0().b().a()
                } else {
                    throw IllegalSignInState(result.signInState)
                }
            } catch (exception: Exception) {
                Logger.e(this@AwsAuthManager, "Sign in error", exception)
                throw exception
            }
        }

    /**
     * Returns the negation of a() on the resend result: true when a() is false, false when it is
     * true. The log line prints the same negated value.
     */
    override suspend fun resendSignUpCode(email: String): Boolean =
        withContext(LocalDispatchers.IO) {
            try {
                Logger.i(this@AwsAuthManager, "Resend sign up code")
                val signUpResult = awsClient.resendSignUp(email)
                Logger.i(this@AwsAuthManager, "Resend sign up code successful ${!signUpResult.a()}")
                !signUpResult.a()
            } catch (exception: java.lang.Exception) {
                Logger.e(this@AwsAuthManager, "Error when calling resend sign up", exception)
                throw exception
            }
        }

    /**
     * With true, a failed invalidating sign-out still falls back to the plain one, so only a
     * failure of the plain sign-out reaches the caller.
     */
    override suspend fun signOut(invalidateTokens: Boolean) =
        withContext(LocalDispatchers.IO) {
            if (invalidateTokens) {
                signOutAndInvalidate()
            } else {
                signOutWithoutInvalidating()
            }
        }

    /**
     * Differs from signInWithFacebook only in the provider string passed to j. Both use
     * launchHostedUi for sign-out, the hosted sign-in and token handling.
     */
    override suspend fun signInWithGoogle(activity: Activity): SocialSignInResult {
        Logger.i(this, "Signing in with Google")

        val options = HostedUIOptions.a()
            .scopes("openid", "email", "profile")
            .j("Google")
            .i()

        return launchHostedUi(activity, options)
    }

    /**
     * Registers the account with email, given_name, family_name and a name made of the first and
     * last name joined by one space. For example, Ann and Lee give "Ann Lee", and an empty first
     * name gives " Lee".
     */
    override suspend fun signUpWithEmail(
        email: String,
        password: String,
        firstName: String,
        lastName: String
    ): SignUpOutcome = withContext(LocalDispatchers.IO) {
        try {
            Logger.i(this@AwsAuthManager, "Sign up with email and password")
            signOutIfSignedIn()

            val userAttributes = mapOf("email" to email,
                "name" to "$firstName $lastName",
                "given_name" to firstName,
                "family_name" to lastName)

            val signUpResult: SignUpResult = awsClient.signUp(email, password, userAttributes, null)
            Logger.i(this@AwsAuthManager, "Sign up successful ${signUpResult.a()}")

            // When a() is false, returns ConfirmationRequired with the destination from b(). When
            // it is true, wraps the string read through e0().b().a() in SignUpSuccess without
            // calling signInWithEmail, unlike confirmSignUp.
            if (!signUpResult.a()) {
                val confirmationRequired = signUpResult.b().destination
                ConfirmationRequired(confirmationOn = confirmationRequired)
            } else {
                SignUpSuccess(accessToken = awsClient.e0().b().a())
            }
        } catch (exception: Exception) {
            Logger.e(this@AwsAuthManager, "Sign up with email and password error", exception)
            throw exception
        }
    }

    override suspend fun signInWithFacebook(activity: Activity): SocialSignInResult {
        Logger.i(this, "Signing in with Facebook")
        val options = HostedUIOptions.a()
            .scopes("openid", "email", "profile")
            .j("Facebook")
            .i()

        return launchHostedUi(activity, options)
    }

    /**
     * Runs on the caller's thread, not on the IO dispatcher. Only UserState.SIGNED_IN counts as
     * signed in, and every other state gives false.
     */
    override fun isSignedIn(): Boolean {
        val userState = awsClient.P().userState
        Logger.i(this@AwsAuthManager, "Is user signed in: AWS state $userState")
        return userState == UserState.SIGNED_IN
    }

    /**
     * Exposes the client's userStateSingle as a Flowable. With LATEST, a subscriber that falls
     * behind keeps only the newest pending state.
     */
    override fun observeAuthState() =
        awsClient.userStateSingle.toFlowable(BackpressureStrategy.LATEST)

    /**
     * Goes through the same mapResult as forgotPassword, so callers handle both reset steps with
     * one ForgotPasswordNavigation type.
     */
    override suspend fun confirmNewPassword(newPassword: String, confirmationCode: String) =
        withContext(LocalDispatchers.IO) {
            try {
                Logger.i(this@AwsAuthManager, "Confirm new password")
                val forgotPasswordResult = awsClient.confirmForgotPassword(newPassword, confirmationCode)
                Logger.i(this@AwsAuthManager, "Confirm new password successful ${forgotPasswordResult.state}")
                forgotPasswordResult.mapResult()
            } catch (exception: Exception) {
                Logger.e(this@AwsAuthManager, "Confirm new password error", exception)
                throw exception
            }
        }

    /**
     * CONFIRMATION_CODE yields NavigateDestination with the destination from a(), and DONE yields
     * DoneNavigation. Every other state throws IllegalForgotPasswordState carrying that state.
     */
    private fun ForgotPasswordResult.mapResult(): ForgotPasswordNavigation =
        when (state) {
            ForgotPasswordState.CONFIRMATION_CODE ->
                NavigateDestination(a().destination)
            ForgotPasswordState.DONE -> DoneNavigation
            else -> throw IllegalForgotPasswordState(state)
        }

    /**
     * On IO, it signs out any current session, wraps options in SignInUIOptions and waits in
     * showSignIn for the resulting user state. Only SIGNED_IN produces a result. Any other state
     * is thrown as IllegalSocialSignInState and logged by the outer catch.
     */
    private suspend fun launchHostedUi(activity: Activity, options: HostedUIOptions): SocialSignInResult {
        return withContext(LocalDispatchers.IO) {
            try {
                signOutIfSignedIn()

                val signInUIOptions = SignInUIOptions.a()
                    .hostedUIOptions(options)
                    .g()

                val userStateDetails: UserStateDetails = awsClient.showSignIn(activity, signInUIOptions)

                if (userStateDetails.userState == UserState.SIGNED_IN) {

                    val accessToken = awsClient.e0().b().a()
                    // Parsing is best effort: if UserStateHelpers.parseUser throws, a warning is
                    // logged and the result still carries accessToken with a null parsed value, so
                    // the login is not rejected.
                    try {
                        val jwt = UserStateHelpers.parseUser(accessToken)
                        SocialSignInResult(accessToken, jwt)
                    } catch (exception: Exception) {
                        Logger.w(this@AwsAuthManager,
                            "Social login token parsing error",
                            exception, "showSignIn")
                        SocialSignInResult(accessToken, null)
                    }
                } else {
                    throw IllegalSocialSignInState(userStateDetails.userState)
                }

            } catch (exception: Exception) {
                Logger.e(this@AwsAuthManager, "Social login error", exception, "showSignIn")
                throw exception
            }
        }
    }

    /**
     * Signs out with invalidation only when isSignedIn reports SIGNED_IN. Any exception, including
     * one from the plain fallback sign-out, is logged and swallowed so the calling flow carries
     * on.
     */
    private suspend fun signOutIfSignedIn() {
        try {
            if (isSignedIn()) {
                signOut(true)
            }
        } catch (exception: Exception) {
            Logger.e(this@AwsAuthManager, "Can't sign out user. Process continues.", exception)
        }
    }

    /**
     * Signs out using SignOutOptions built with e(true). On any exception it logs a warning and
     * falls back to signOutWithoutInvalidating, so only the fallback's exception can leave this
     * method.
     */
    private fun signOutAndInvalidate() {
        try {
            Logger.i(this, "Sign out user and invalidate tokens")
            val signOutOptions = SignOutOptions.a()
                .e(true)
                .d()
            awsClient.signOut(signOutOptions)
            Logger.i(this, "Sign out successful")
        } catch (exception: Exception) {
            Logger.w(this, "Signing out with invalidating tokens failed. Trying regular sign out.", exception)
            signOutWithoutInvalidating()
        }
    }

    /**
     * The one sign-out step that rethrows. Its exception passes through signOutAndInvalidate and
     * signOut to the caller, while signOutIfSignedIn still swallows it.
     */
    private fun signOutWithoutInvalidating() {
        try {
            Logger.i(this, "Sign out user without invalidating tokens")
            awsClient.C0()
        } catch (exception: Exception) {
            Logger.e(this, "Sign out without invalidating tokens failed.", exception)
            throw exception
        }
    }
}
