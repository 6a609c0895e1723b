/*
 * Links Cognito sign-in to Firebase sign-in. Each successful sign-in path gets a Cognito ID token
 * from the AWS auth manager, trades it at the backend for a Firebase custom token, then signs
 * Firebase in with that token. Inputs are checked for blankness and trimmed, and emails are
 * lowercased before they reach AWS, while ConfirmationNeeded results carry the caller's original
 * email and password. getSession combines a Firebase auth-state flow with an AWS user-state flow,
 * and that flow fails when either side reports no signed-in user. Sign-out and session clearing
 * act on both providers.
 */
package unnamed

import android.app.Activity
import com.amazonaws.mobile.client.UserState
import com.amazonaws.services.cognitoidentityprovider.model.NotAuthorizedException
import com.amazonaws.services.cognitoidentityprovider.model.UserNotConfirmedException
import com.amazonaws.services.cognitoidentityprovider.model.UserNotFoundException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.utility.CustomWeakReference
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.UserManager
import com.daldevio.base.utility.UserNotSignedInException
import com.daldevio.base.utility.requireNotBlank
import com.daldevio.rest.services.auth.GetCustomTokenResponseEntity
import com.daldevio.rest.services.auth.GetFirebaseTokenRequestEntity
import com.daldevio.rest.services.auth.IsMigrationNeededRequestEntity
import com.daldevio.rest.services.auth.IsMigrationNeededResponseEntity
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Keeps no mutable state of its own: all session state lives in FirebaseAuth and the AWS auth
 * manager, so each method reads it fresh from them.
 */
class AuthRepository(
    private val firebaseAuth: FirebaseAuth,
    private val awsAuthManager: AuthManager,
    private val apiProvider: ApiProvider,
    private val resourceProvider: ResourceProvider
) : AuthRepository2, Loggable {


    /**
     * Tags this class's log entries for Timber.
     */
    override val domain = Domain.DATASOURCES
    override val fileName = "AuthRepository"


    /**
     * transformLatest cancels the previous block when a new AWS state arrives. For example, if
     * SIGNED_OUT arrives at 0 s and SIGNED_IN at 4 s, the pending delay is cancelled and the
     * session is emitted, so nothing fails. If no new state arrives within 10 s, the flow throws.
     */
    private fun observeAwsUserState() =
        awsAuthManager.userState().toFlow()
            .flowOn(LocalDispatchers.IO)
            .transformLatest { awsSession ->
                if (awsSession.authUserState != UserState.SIGNED_IN) {
                    // The error is logged at once, although the flow only fails after the grace
                    // delay below.
                    Timber.e(this@AuthRepository, "Invalid AWS user state: ${awsSession.authUserState}", UserNotSignedInException())
                    // Give the AWS session 10 seconds before failing the flow
                    emitAll(
                        flow<AwsUserSession> {
                            // 10 * 1000 = 10,000 ms. The throw is reached only if transformLatest
                            // has not cancelled this inner flow first.
                            delay(10 * 1000)
                            throw UserNotSignedInException()
                        }.flowOn(LocalDispatchers.IO)
                    )
                } else emitAll(flowOf(awsSession).flowOn(LocalDispatchers.IO))
            }

    /**
     * Turns the Firebase auth-state callback into a flow. Firebase calls the listener right after
     * registration with the current state, so a collector gets the current user, or a failure,
     * without waiting for a change.
     */
    private fun observeFirebaseUser() = callbackFlow<FirebaseUser> {
        val authStateListener = FirebaseAuth.AuthStateListener { auth ->
            val firebaseUser = auth.currentUser
            // trySend does not suspend, so it is safe inside the callback. A null user closes the
            // channel with UserNotSignedInException, which ends this flow and, through combine,
            // the getSession flow.
            if (firebaseUser != null) trySend(firebaseUser)
            else close(UserNotSignedInException())
        }

        firebaseAuth.addAuthStateListener(authStateListener)

        // awaitClose keeps the producer alive until the collector cancels or the channel is
        // closed. The listener is then removed so FirebaseAuth does not keep calling a dead flow.
        awaitClose {
            firebaseAuth.removeAuthStateListener(authStateListener)
        }
    }


    /**
     * Sends the Cognito ID token to the backend, labelled with a call-type string, and returns the
     * Firebase custom token. An ErrorState rethrows its throwable. On success, a null body or a
     * body of another type throws instead of returning.
     */
    private suspend fun fetchFirebaseCustomToken(cognitoIdToken: String): String {
        val cognitoIdTokenRequestEntity = GetFirebaseTokenRequestEntity(cognitoIdToken)
        val requestCall = apiProvider.authService().getFirebaseToken(cognitoIdTokenRequestEntity)
        return when (val apiCallState = requestCall.call("auth_get_firebase_token")) {
            is ErrorState -> throw apiCallState.throwable
            is CallSuccess -> {
                Timber.d(this@AuthRepository, "Get Firebase custom token successful")
                (apiCallState.data!! as GetCustomTokenResponseEntity).customToken
            }
        }
    }

    /**
     * await suspends on the Firebase Task on the IO dispatcher and returns its result. A failed
     * Task surfaces here as a thrown exception.
     */
    private suspend fun signInWithFirebaseToken(firebaseCustomToken: String) =
        withContext(LocalDispatchers.IO) { firebaseAuth.signInWithCustomToken(firebaseCustomToken).await() }


    /**
     * The order is fixed: the custom token must be fetched before Firebase can sign in. The
     * returned Firebase result is ignored by every caller in this class.
     */
    private suspend fun signInWithCognitoToken(cognitoIdToken: String): Any? {
        val firebaseCustomToken = fetchFirebaseCustomToken(cognitoIdToken)
        return signInWithFirebaseToken(firebaseCustomToken)
    }


    /**
     * Tries a Cognito sign-in and falls back to a backend migration check. The recursion allows at
     * most two Cognito attempts. Trace: the first call fails with NotAuthorizedException, the
     * backend answers retrySignIn = true, and the second call runs with isRetrying = true; a
     * second rejection is then rethrown.
     */
    private suspend fun signInAndMigrate(email: String, password: String, isRetrying: Boolean): LoginResult {
        return try {
            // The cleaning happens here rather than in the caller because the recursive call
            // passes the raw email and password again.
            val cleanEmail = email.trim().lowercase()
            val cleanPassword = password.trim()

            // Returns the Cognito ID token that signInWithCognitoToken exchanges for Firebase
            // access.
            val cognitoIdToken = awsAuthManager.signIn(cleanEmail, cleanPassword)

            signInWithCognitoToken(cognitoIdToken)

            LoginResult.LoginSuccessful

        } catch (e: Exception) {
            // Only three Cognito exceptions get special handling. Any other failure, including
            // backend or Firebase errors from the token exchange, is rethrown unchanged.
            when (e) {
                is UserNotConfirmedException -> LoginResult.ConfirmationNeeded(email, password)

                // Not authorized or unknown in Cognito: ask the backend whether the account needs a migration.
                is NotAuthorizedException, is UserNotFoundException -> {
                    // This guard stops the recursion after one retry.
                    if (isRetrying) {
                        // Already retried once after a migration check.
                        throw e
                    }

                    // The migration request gets the email and password exactly as passed in, not
                    // the trimmed or lowercased values.
                    val migrationRequest = IsMigrationNeededRequestEntity(email, password)
                    val apiResponse = apiProvider.authService().isMigrationNeeded(migrationRequest)

                    val migrationResponse = apiResponse.call("auth_is_migration_needed_call_type")

                    when (migrationResponse) {
                        is ErrorState -> throw migrationResponse.throwable
                        is CallSuccess -> {
                            // A null body makes migrationEntity null. The retrySignIn check is
                            // then false, and the original Cognito exception is rethrown.
                            val migrationEntity = migrationResponse.data as IsMigrationNeededResponseEntity?

                            if (migrationEntity?.retrySignIn == true) {
                                // Call this function again with the retry flag set to true.
                                signInAndMigrate(email, password, isRetrying = true)
                            } else {
                                // Rethrows the Cognito exception, not a backend error, so callers
                                // see the original rejection reason.
                                throw e
                            }
                        }
                    }
                }
                else -> throw e
            }
        }
    }



    /**
     * Requests a password reset for the given email.
     */
    override suspend fun requestPasswordReset(email: String): AccountSecurityEvent {
        requireNotBlank(email) { resourceProvider.getString(R.string.error_email_empty) }
        val cleanEmail = email.trim().lowercase()
        // Only a NavigateDestination result maps to CONFIRMATION_NEEDED; every other result is
        // reported as PASSWORD_CHANGED.
        return when (awsAuthManager.forgotPassword(cleanEmail)) {
            is NavigateDestination -> AccountSecurityEvent.CONFIRMATION_NEEDED
            else -> AccountSecurityEvent.PASSWORD_CHANGED
        }
    }

    /**
     * Verifies a legacy user's code.
     * On success the returned Cognito token is used to sign in to Firebase.
     */
    override suspend fun verifyLegacyCode(
        email: String,
        password: String,
        verificationCode: String
    ): LoginResult {
        // 1. Fully Encapsulated Validation
        requireNotBlank(email) { resourceProvider.getString(R.string.error_email_empty) }
        requireNotBlank(password) { resourceProvider.getString(R.string.error_password_empty) }
        requireNotBlank(verificationCode) { resourceProvider.getString(R.string.error_verification_code_empty) }

        val cleanEmail = email.trim().lowercase()
        val cleanPassword = password.trim()
        val cleanCode = verificationCode.trim()

        // A token result completes the Firebase sign-in. A challenge result returns
        // ConfirmationNeeded with the untrimmed email and password the caller supplied.
        return when (val result = awsAuthManager.verifyLegacyCode(cleanEmail, cleanPassword, cleanCode)) {
            is AwsLegacyTokenResult -> {
                signInWithCognitoToken(result.token)
                LoginResult.LoginSuccessful
            }
            is AwsLegacyChallengeResult -> {
                LoginResult.ConfirmationNeeded(email, password)
            }
        }
    }

    /**
     * Authenticates a standard Cognito user.
     */
    override suspend fun signIn(email: String, password: String): LoginResult {
        // 1. Fully Encapsulated Validation
        requireNotBlank(email) { resourceProvider.getString(R.string.error_email_empty) }
        requireNotBlank(password) { resourceProvider.getString(R.string.error_password_empty) }

        val cleanEmail = email.trim().lowercase()
        val cleanPassword = password.trim()

        // The whole exchange is inside the try, so a failure in either Cognito or the Firebase
        // step reaches the catch.
        return try {
            val cognitoIdToken = awsAuthManager.signIn(cleanEmail, cleanPassword)
            signInWithCognitoToken(cognitoIdToken)
            LoginResult.LoginSuccessful
        } catch (e: Exception) {
            // Only an unconfirmed user becomes a result. Everything else propagates, and unlike
            // loginLegacy there is no migration fallback.
            if (e is UserNotConfirmedException) return LoginResult.ConfirmationNeeded(email, password)
            throw e
        }
    }

    /**
     * Starts the legacy sign-in and reports whether a confirmation is needed.
     */
    override suspend fun signInLegacy(email: String, password: String): LoginResult {
        // 1. Fully Encapsulated Validation
        requireNotBlank(email) { resourceProvider.getString(R.string.error_email_empty) }
        requireNotBlank(password) { resourceProvider.getString(R.string.error_password_empty) }

        val cleanEmail = email.trim().lowercase()

        // true maps to ConfirmationNeeded. false returns LoginSuccessful without any Firebase
        // sign-in in this method.
        return if (awsAuthManager.startLegacySignIn(cleanEmail)) {
            LoginResult.ConfirmationNeeded(email, password)
        } else {
            LoginResult.LoginSuccessful
        }
    }

    /**
     * Completes the forgot password flow by submitting a new password and the verification code.
     */
    override suspend fun resetPassword(newPassword: String, verificationCode: String): AccountSecurityEvent {
        requireNotBlank(newPassword) { resourceProvider.getString(R.string.error_new_password_empty) }
        requireNotBlank(verificationCode) { resourceProvider.getString(R.string.error_verification_code_empty) }

        val cleanPassword = newPassword.trim()
        val cleanCode = verificationCode.trim()

        // Only a PasswordChanged result yields PASSWORD_CHANGED; any other result is reported as
        // CONFIRMATION_NEEDED.
        return when (awsAuthManager.confirmForgotPassword(cleanPassword, cleanCode)) {
            is PasswordChanged -> AccountSecurityEvent.PASSWORD_CHANGED
            else -> AccountSecurityEvent.CONFIRMATION_NEEDED
        }
    }

    /**
     * Registers a legacy user; a returned token signs the user in right away.
     */
    override suspend fun registerLegacy(firstName: String, lastName: String, email: String, password: String): LoginResult {
        // 1. Fully Encapsulated Validation
        requireNotBlank(firstName) { resourceProvider.getString(R.string.error_first_name_empty) }
        requireNotBlank(lastName) { resourceProvider.getString(R.string.error_last_name_empty) }
        requireNotBlank(email) { resourceProvider.getString(R.string.error_email_empty) }
        requireNotBlank(password) { resourceProvider.getString(R.string.error_password_empty) }

        val cleanEmail = email.trim().lowercase()
        val cleanPassword = password.trim()
        val cleanFirstName = firstName.trim()
        val cleanLastName = lastName.trim()

        return when (val result = awsAuthManager.registerLegacy(cleanEmail, cleanPassword, cleanFirstName, cleanLastName)) {
            is AwsLegacyTokenResult -> {
                signInWithCognitoToken(result.token)
                LoginResult.LoginSuccessful
            }
            is AwsLegacyChallengeResult -> LoginResult.ConfirmationNeeded(email, password)
        }
    }

    /**
     * Tears down the local authentication session.
     * Signs out of both Cognito and Firebase.
     */
    override suspend fun signOut() {
        // Each provider is signed out only when it reports a signed-in user, so calling this twice
        // does not sign out again.
        if (awsAuthManager.isSignedIn()) awsAuthManager.signOut(false)
        if (firebaseAuth.currentUser != null) firebaseAuth.signOut()
    }

    /**
     * Signs in with Google and hands the resulting Cognito token to the Firebase sign-in.
     */
    override suspend fun signInWithGoogle(activityReference: CustomWeakReference<Activity>): LoginResult {
        // The weak reference is empty once the Activity is gone. The method then throws before any
        // AWS call, using the localized message.
        val activity = activityReference.get()
            ?: throw IllegalStateException(resourceProvider.getString(R.string.error_activity_destroyed))
        // The returned result's token is a Cognito token, which is exchanged below exactly as in
        // the password flows.
        val result = awsAuthManager.signInWithGoogle(activity)
        signInWithCognitoToken(result.token)
        return LoginResult.LoginSuccessful
    }

    /**
     * Signs in with Facebook and hands the resulting Cognito token to the Firebase sign-in.
     */
    override suspend fun signInWithFacebook(activityReference: CustomWeakReference<Activity>): LoginResult {
        // The same Activity check as the Google path runs before the Facebook provider is started.
        val activity = activityReference.get()
            ?: throw IllegalStateException(resourceProvider.getString(R.string.error_activity_destroyed))
        val result = awsAuthManager.signInWithFacebook(activity)
        signInWithCognitoToken(result.token)
        return LoginResult.LoginSuccessful
    }

    /**
     * Merges the AWS Cognito state with the Firebase state into a single user account.
     */
    override fun getSession(): Flow<UserAccount> =
        observeFirebaseUser().combine(observeAwsUserState()) { firebaseUser, awsUserSession ->
            awsUserSession.user?.let { user ->
                UserAccount(uid = user.uid, email = user.email, name = user.name)
            } ?: UserAccount(firebaseUser.uid, UserManager.getUserEmail(firebaseUser), null)
        }

    /**
     * Signs out of Firebase and resets the AWS session on an IO thread, logging any AWS error.
     */
    override suspend fun clearSession() {
        // Unlike signOut, this signs Firebase out without checking currentUser first.
        firebaseAuth.signOut()

        if (awsAuthManager.isSignedIn())
            // The AWS sign-out runs on the IO dispatcher. Its exceptions are logged and swallowed,
            // so clearSession does not throw for an AWS failure.
            withContext(LocalDispatchers.IO) {
                try {
                    awsAuthManager.signOut(false)
                } catch (e: Exception) {
                    Timber.e(this@AuthRepository, "Reset Auth error", e)
                }
            }
    }

    /**
     * Signs in, checking for a legacy migration when Cognito rejects the credentials.
     */
    override suspend fun loginLegacy(email: String, password: String): LoginResult {
        // 1. Fully Encapsulated Validation
        requireNotBlank(email) { resourceProvider.getString(R.string.error_email_empty) }
        requireNotBlank(password) { resourceProvider.getString(R.string.error_password_empty) }

        // Starting with isRetrying = false allows exactly one migration-driven retry inside
        // signInAndMigrate.
        return signInAndMigrate(email, password, false)
    }

}
