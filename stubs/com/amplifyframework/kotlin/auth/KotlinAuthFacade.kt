// Stand-in for the Amplify core-kotlin auth facade: an in-memory session over the stand-in AccountStore (password and hosted-page sign-in), no network.
package com.amplifyframework.kotlin.auth

import android.app.Activity
import com.amplifyframework.auth.AWSCognitoUserPoolTokens
import com.amplifyframework.auth.AuthChannelEventName
import com.amplifyframework.auth.AuthCodeDeliveryDetails
import com.amplifyframework.auth.AuthException
import com.amplifyframework.auth.AuthProvider
import com.amplifyframework.auth.AuthSession
import com.amplifyframework.auth.cognito.exceptions.service.CodeExpiredException
import com.amplifyframework.auth.cognito.exceptions.service.CodeMismatchException
import com.amplifyframework.auth.cognito.exceptions.service.UserCancelledException
import com.amplifyframework.auth.cognito.exceptions.service.UserNotConfirmedException
import com.amplifyframework.auth.cognito.exceptions.service.UserNotFoundException
import com.amplifyframework.auth.cognito.result.AWSCognitoAuthSignOutResult
import com.amplifyframework.auth.exceptions.InvalidStateException
import com.amplifyframework.auth.exceptions.NotAuthorizedException
import com.amplifyframework.auth.exceptions.SignedOutException
import com.amplifyframework.auth.options.AuthFetchSessionOptions
import com.amplifyframework.auth.options.AuthWebUISignInOptions
import com.amplifyframework.auth.result.AuthResetPasswordResult
import com.amplifyframework.auth.result.AuthSessionResult
import com.amplifyframework.auth.result.AuthSignInResult
import com.amplifyframework.auth.result.AuthSignOutResult
import com.amplifyframework.auth.result.step.AuthNextResetPasswordStep
import com.amplifyframework.auth.result.step.AuthNextSignInStep
import com.amplifyframework.auth.result.step.AuthResetPasswordStep
import com.amplifyframework.auth.result.step.AuthSignInStep
import com.amplifyframework.hub.HubChannel
import com.amplifyframework.hub.HubEvent
import com.amplifyframework.kotlin.hub.KotlinHubFacade
import standin.AccountStore

class KotlinAuthFacade internal constructor(private val hub: KotlinHubFacade) {

    private class Session(val account: AccountStore.Account, var tokens: AWSCognitoUserPoolTokens)

    @Volatile
    private var session: Session? = null

    suspend fun signIn(username: String?, password: String?): AuthSignInResult {
        if (session != null) throw InvalidStateException("There is already a user signed in.", "Sign out the user first.")
        val account = storeCall { AccountStore.signIn(username.orEmpty(), password.orEmpty()) }
        session = Session(account, newTokens(account))
        hub.publish(HubChannel.AUTH, HubEvent.create(AuthChannelEventName.SIGNED_IN))
        // Here password sign-in always ends at the DONE step, whereas Amplify can instead return a
        // further step to complete first, such as an MFA code challenge.
        return AuthSignInResult(true, AuthNextSignInStep(AuthSignInStep.DONE, emptyMap(), null, null, emptySet()))
    }

    /**
     * The hosted sign-in page signs in the account the user is signed in to at the provider (AccountStore.signInAtProvider);
     * with none there the user can only close the page, which ends as cancelled.
     */
    suspend fun signInWithSocialWebUI(
        provider: AuthProvider,
        callingActivity: Activity,
        options: AuthWebUISignInOptions = AuthWebUISignInOptions.builder().build()
    ): AuthSignInResult {
        if (session != null) throw InvalidStateException("There is already a user signed in.", "Sign out the user first.")
        // Cognito's name of the provider (the hosted page's identity_provider, the id token's identities providerType).
        val identityProvider = when (provider) {
            AuthProvider.google() -> "Google"
            AuthProvider.facebook() -> "Facebook"
            else -> provider.providerKey
        }
        // The calling activity and the options are not used and no page is shown: the account
        // comes straight from AccountStore.federatedSignIn, whereas Amplify opens the provider's
        // hosted page in a browser from the calling activity.
        val account = storeCall { AccountStore.federatedSignIn(identityProvider) }
        session = Session(account, newTokens(account))
        hub.publish(HubChannel.AUTH, HubEvent.create(AuthChannelEventName.SIGNED_IN))
        return AuthSignInResult(true, AuthNextSignInStep(AuthSignInStep.DONE, emptyMap(), null, null, emptySet()))
    }

    suspend fun fetchAuthSession(options: AuthFetchSessionOptions = AuthFetchSessionOptions.defaults()): AuthSession {
        val current = session
            ?: return CognitoSessions.of(false, signedOut(), signedOut(), signedOut(), signedOut())
        if (options.forceRefresh) current.tokens = newTokens(current.account)
        return CognitoSessions.of(
            true,
            noIdentityPool(),
            noIdentityPool(),
            AuthSessionResult.success(current.account.uid),
            AuthSessionResult.success(current.tokens)
        )
    }

    suspend fun signOut(): AuthSignOutResult {
        if (session != null) {
            session = null
            hub.publish(HubChannel.AUTH, HubEvent.create(AuthChannelEventName.SIGNED_OUT))
        }
        return AWSCognitoAuthSignOutResult.CompleteSignOut
    }

    /** The code goes to the account's email: see AccountStore.codeSentTo. */
    suspend fun resetPassword(username: String): AuthResetPasswordResult {
        val account = storeCall { AccountStore.startPasswordReset(username) }
        return AuthResetPasswordResult(
            false,
            AuthNextResetPasswordStep(
                AuthResetPasswordStep.CONFIRM_RESET_PASSWORD_WITH_CODE,
                emptyMap(),
                AuthCodeDeliveryDetails(account.email, AuthCodeDeliveryDetails.DeliveryMedium.EMAIL)
            )
        )
    }

    suspend fun confirmResetPassword(username: String, newPassword: String, confirmationCode: String) {
        storeCall { AccountStore.confirmPasswordReset(username, confirmationCode, newPassword) }
    }

    private fun newTokens(account: AccountStore.Account) =
        AWSCognitoUserPoolTokens(AccountStore.accessToken(account), AccountStore.idToken(account), AccountStore.opaqueToken())

    private fun <T> signedOut(): AuthSessionResult<T> = AuthSessionResult.failure(SignedOutException())

    private fun <T> noIdentityPool(): AuthSessionResult<T> =
        AuthSessionResult.failure(AuthException("No identity pool in the stand-in.", "Use the user pool tokens."))

    /** Store failures become the exceptions the Cognito plugin throws for them. */
    private inline fun <T> storeCall(call: () -> T): T = try {
        call()
    } catch (e: AccountStore.AccountException) {
        throw when (e.failure) {
            AccountStore.Failure.UNKNOWN_USER -> UserNotFoundException(e)
            AccountStore.Failure.WRONG_PASSWORD -> NotAuthorizedException("Incorrect username or password.", "Check the credentials.", e)
            AccountStore.Failure.NOT_CONFIRMED -> UserNotConfirmedException(e)
            AccountStore.Failure.CODE_MISMATCH -> CodeMismatchException(e)
            AccountStore.Failure.CODE_EXPIRED -> CodeExpiredException(e)
            AccountStore.Failure.NO_PROVIDER_ACCOUNT -> UserCancelledException("The user closed the hosted sign-in page.", "Sign in again.")
            else -> AuthException(e.failure.name, "See the stand-in AccountStore.", e)
        }
    }
}
