/*
 * Runs sign-in, sign-up, password-reset and account-setup flows by combining the Cognito-backed
 * auth and user managers with REST calls to a user subsystem, then signing in to Firebase through
 * a back-end custom token. In the email flow, verifyEmailAccount either points to password sign-in
 * or returns a sessionId for a code sent by email. confirmEmail then takes that sessionId and code
 * and leads either to createEmailUser or to getCustomerData, both of which reuse the session and
 * code. In the social flows, a Cognito ID token from Facebook or Google either reports incomplete
 * setup or is exchanged for a Firebase sign-in, and createSocialUser fetches the token again after
 * the user is created. Every REST result goes through handleRestResponse: on Success the value is
 * cast to the expected entity, and a Failure is rethrown, except for 404 in getCustomerData and
 * the mapped confirm-email codes.
 */
package com.daldevio.datasources.repositories.impl

import android.app.Activity
import com.amplifyframework.auth.cognito.exceptions.service.UserNotConfirmedException
import com.daldevio.aws.auth.AwsAuthManager
import com.daldevio.aws.auth.entity.ForgotPasswordConfirmationNeeded
import com.daldevio.aws.auth.entity.PasswordResetSuccessful
import com.daldevio.aws.auth.entity.UserIdTokenNullException
import com.daldevio.aws.user.AwsUserManager
import com.daldevio.aws.utility.AwsUserIdToken
import com.daldevio.aws.utility.AwsUserIdTokenData
import com.daldevio.base.entities.PuraUser
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.CustomWeakReference
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.requireNotBlank
import com.daldevio.datasources.CustomerData
import com.daldevio.datasources.entity.CreateEmailAccountData
import com.daldevio.datasources.entity.CreateSocialAccountData
import com.daldevio.datasources.entity.auth.AccountSetupStatus
import com.daldevio.datasources.entity.auth.AuthEvent
import com.daldevio.datasources.entity.auth.ConfirmEmailResult
import com.daldevio.datasources.entity.auth.ForgotPasswordEvent
import com.daldevio.datasources.entity.auth.GetCustomerAuthData
import com.daldevio.datasources.entity.auth.GetCustomerData
import com.daldevio.datasources.entity.auth.InvalidEmailVerificationCodeException
import com.daldevio.datasources.entity.auth.LoginType
import com.daldevio.datasources.entity.auth.VerifyEmailAccountResult
import com.daldevio.datasources.entity.auth.VerifySocialAccountResult
import com.daldevio.datasources.repositories.AuthRepository
import com.daldevio.rest.apiprovider.ApiProvider
import com.daldevio.rest.services.auth.GetCustomTokenResponseEntity
import com.daldevio.rest.services.auth.GetFirebaseTokenRequestEntity
import com.daldevio.rest.exception.ConfirmEmailResponseError
import com.daldevio.rest.exception.RetrofitConfirmEmailError
import com.daldevio.rest.services.usersubsystem.CheckEmailAdditionalData
import com.daldevio.rest.services.usersubsystem.CheckEmailNextAction
import com.daldevio.rest.services.usersubsystem.CheckEmailRequestEntity
import com.daldevio.rest.services.usersubsystem.CheckEmailResponseEntity
import com.daldevio.rest.services.usersubsystem.ConfirmEmailAdditionalData
import com.daldevio.rest.services.usersubsystem.ConfirmEmailNextAction
import com.daldevio.rest.services.usersubsystem.ConfirmEmailRequestEntity
import com.daldevio.rest.services.usersubsystem.ConfirmEmailResponseEntity
import com.daldevio.rest.services.usersubsystem.CreateUserFromEmailAuthData
import com.daldevio.rest.services.usersubsystem.CreateUserFromEmailRequestEntity
import com.daldevio.rest.services.usersubsystem.CreateUserFromSocialRequestEntity
import com.daldevio.rest.services.usersubsystem.CustomerDataResponseEntity
import com.daldevio.rest.services.usersubsystem.UserSubsystemUserResponseEntity
import com.daldevio.rest.utility.Failure
import com.daldevio.rest.utility.Success
import com.daldevio.rest.utility.handleRestResponse
import com.daldevio.rest.utility.handleRestResponseWith
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import org.koin.core.annotation.Single
import timber.log.Timber
import com.daldevio.datasources.R

/**
 * Koin annotations register one shared instance, exposed under the AuthRepository type; the class
 * keeps no mutable state beyond its injected collaborators.
 */
@Single(binds = [ AuthRepository::class ])
class AuthRepositoryImpl(
    private val awsAuthManager: AwsAuthManager,
    private val awsUserManager: AwsUserManager,
    private val apiProvider: ApiProvider,
    private val resourceProvider: ResourceProvider
) : AuthRepository, Loggable {

    /**
     * Required by Loggable; every Timber call below passes this instance as loggable, so these two
     * values travel with each log line.
     */
    override val domain: Domain = Domain.DATASOURCES
    override val fileName: String = "AuthRepository"

    /**
     * Maps ID-token claims onto a PuraUser, with firstName falling back to givenName: claims
     * firstName=null, givenName="Ana" give firstName "Ana", and lastName always comes from
     * familyName.
     */
    private fun AwsUserIdTokenData.asPuraUser(): PuraUser = PuraUser.Builder(
        firebaseUserId = this.firebaseUserId,
        puraUserId = this.puraUserId,
        email = this.email,
        firstName = this.firstName ?: this.givenName,
        lastName = this.familyName,
        name = this.name
    ).build()

    /**
     * Returns Nothing because every path throws. InvalidCode and InvalidSession both become
     * InvalidEmailVerificationCodeException and differ only in isLimitReached (false and true).
     * Any other error, whether from Retrofit or not, is rethrown unchanged.
     */
    private fun handleConfirmAccountError(error: Throwable, code: String): Nothing {
        when (error) {
            is RetrofitConfirmEmailError -> {
                // error.error is the parsed response body that the lambda in confirmEmail wrapped
                // into RetrofitConfirmEmailError.
                when (error.error) {
                    is ConfirmEmailResponseError.InvalidCode -> {
                        throw InvalidEmailVerificationCodeException(invalidCode = code, isLimitReached = false)
                    }
                    is ConfirmEmailResponseError.InvalidSession -> {
                        throw InvalidEmailVerificationCodeException(invalidCode = code, isLimitReached = true)
                    }
                    else -> {
                        throw error
                    }
                }
            }
            else -> {
                throw error
            }
        }
    }

    /**
     * The when has no else branch, so adding a constant to ConfirmEmailNextAction stops
     * compilation here until it is handled. The email used is the caller's argument to
     * confirmEmail, not the trimmed form sent in the request.
     */
    private fun handleConfirmAccountNextAction(responseBody: ConfirmEmailResponseEntity, email: String): ConfirmEmailResult {
        return when (responseBody.nextAction) {
            ConfirmEmailNextAction.CREATE_USER_FROM_EMAIL -> {
                // The cast assumes the server pairs CREATE_USER_FROM_EMAIL with
                // CreateUserFromEmail data; any other payload throws ClassCastException.
                val additionalData =
                    responseBody.additionalData as ConfirmEmailAdditionalData.CreateUserFromEmail
                // firebaseUserId stays null because confirmEmail performs no Firebase sign-in.
                val user = PuraUser.Builder(
                    firebaseUserId = null,
                    puraUserId = additionalData.user.puid,
                    email = email,
                    firstName = additionalData.user.firstName,
                    lastName = additionalData.user.lastName,
                    name = null
                ).build()
                ConfirmEmailResult.CreateUser(user = user)
            }
            ConfirmEmailNextAction.GET_CUSTOMER_DATA -> {
                ConfirmEmailResult.GetCustomerData(email = email)
            }
        }
    }

    /**
     * Three outcomes: incomplete setup returns data for createSocialUser, complete setup signs in
     * to Firebase and returns AccountExists, and a token without an email signs out and throws.
     */
    private suspend fun handleSocialLoginAccountVerification(
        awsUserIdToken: AwsUserIdToken
    ): VerifySocialAccountResult {
        val awsUserData = awsUserIdToken.parsedData

        if (awsUserData?.email != null) {
            // Only an explicit true counts as incomplete; a null or false claim takes the Firebase
            // sign-in path.
            return if (awsUserData.isAccountSetupIncomplete == true) {
                VerifySocialAccountResult.AccountIncomplete(
                    email = awsUserData.email!!,
                    cognitoUsername = awsUserData.cognitoUsername,
                    firstName = awsUserData.firstName ?: awsUserData.givenName,
                    lastName = awsUserData.familyName
                )
            } else {
                // Firebase sign-in runs before the result is built, so a failed token exchange
                // propagates and no AccountExists is returned.
                signInToFirebase(awsUserIdToken.idToken)
                // userId prefers firebaseUserId and falls back to puraUserId; when both claims are
                // null, the !! throws NullPointerException.
                VerifySocialAccountResult.AccountExists(
                    userId = awsUserData.firebaseUserId ?: awsUserData.puraUserId!!,
                    email = awsUserData.email!!
                )
            }
        } else {
            // Without an email the social session is unusable, so drop it before failing
            awsUserManager.signOut()
            // Reached only after signOut returns; if signOut itself throws, that exception
            // propagates instead of this one.
            throw IllegalArgumentException("Missing email")
        }
    }

    override suspend fun confirmEmail(
        email: String,
        sessionId: String,
        code: String
    ): ConfirmEmailResult {
        requireNotBlank(email) { resourceProvider.getString(R.string.error_email_empty) }
        requireNotBlank(sessionId) { resourceProvider.getString(R.string.error_session_id_empty) }
        requireNotBlank(code) { resourceProvider.getString(R.string.error_verification_code_empty) }

        // Only the email is trimmed; sessionId and code are sent exactly as given.
        val requestEntity =
            ConfirmEmailRequestEntity(sessionId = sessionId, code = code, email = email.trim())

        val apiResponse = apiProvider.userSubsystemService.confirmEmail(requestEntity)

        return when (val result =
            apiResponse.handleRestResponseWith("confirm_email_call_type") {
                RetrofitConfirmEmailError(it)
            }) {
            is Success -> {
                Timber.d(
                    loggable = this,
                    message = "Confirm email successful",
                    functionName = "confirmEmail"
                )
                handleConfirmAccountNextAction(result.value as ConfirmEmailResponseEntity, email)
            }
            is Failure -> {
                // handleConfirmAccountError returns Nothing, so this branch type-checks as a
                // ConfirmEmailResult even though it always throws.
                handleConfirmAccountError(result.throwable, code)
            }
        }
    }

    override suspend fun confirmForgotPassword(
        email: String,
        newPassword: String,
        verificationCode: String
    ): ForgotPasswordEvent {
        requireNotBlank(email) { resourceProvider.getString(R.string.error_email_empty) }
        requireNotBlank(newPassword) { resourceProvider.getString(R.string.error_new_password_empty) }
        requireNotBlank(verificationCode) { resourceProvider.getString(R.string.error_verification_code_empty) }

        // The password and code are trimmed as well as the email, so leading or trailing spaces in
        // a new password are dropped before it reaches Cognito.
        val confirmForgotPasswordResult = awsAuthManager.confirmNewPassword(
            email = email.trim(),
            newPassword = newPassword.trim(),
            confirmationCode = verificationCode.trim()
        )

        // Only PasswordResetSuccessful counts as done; any other result, whatever its type, maps
        // to CONFIRMATION_NEEDED.
        return if (confirmForgotPasswordResult is PasswordResetSuccessful) {
            ForgotPasswordEvent.PASSWORD_CHANGED
        } else {
            ForgotPasswordEvent.CONFIRMATION_NEEDED
        }
    }

    /**
     * Authorizes creation with the sessionId and confirmation code from the email-confirmation
     * step. No blank checks run here, and the returned user has no Firebase id because no Firebase
     * sign-in happens.
     */
    override suspend fun createEmailUser(data: CreateEmailAccountData): PuraUser {
        // Email and password are trimmed, but first and last names are sent untouched.
        val requestEntity = CreateUserFromEmailRequestEntity(
            authorizationData = CreateUserFromEmailAuthData(
                sessionId = data.authData.sessionId,
                code = data.authData.confirmationCode
            ),
            email = data.email.trim(),
            password = data.password.trim(),
            firstName = data.firstName,
            lastName = data.lastName
        )

        val apiResponse = apiProvider.userSubsystemService.createUserFromEmail(requestEntity)
        return when (val result = apiResponse.handleRestResponse("create_user_from_email_call_type")) {
            is Success -> {
                Timber.d(
                    loggable = this@AuthRepositoryImpl,
                    message = "Create email user successful",
                    functionName = "createEmailUser"
                )
                val responseBody = result.value as UserSubsystemUserResponseEntity
                PuraUser.Builder(
                    firebaseUserId = null,
                    puraUserId = responseBody.puid,
                    email = responseBody.email,
                    firstName = responseBody.firstName,
                    lastName = responseBody.lastName,
                    name = null
                ).build()
            }
            is Failure -> throw result.throwable
        }
    }

    /**
     * Called after the social sign-in reported incomplete setup; the user subsystem creates the
     * account from the Cognito username and the supplied profile data.
     */
    override suspend fun createSocialUser(data: CreateSocialAccountData): PuraUser {
        val requestEntity = CreateUserFromSocialRequestEntity(
            email = data.email.trim(),
            cognitoUsername = data.cognitoUsername,
            firstName = data.firstName,
            lastName = data.lastName
        )

        val apiResponse = apiProvider.userSubsystemService.createUserFromSocial(requestEntity)
        return when (val result = apiResponse.handleRestResponse("create_user_from_social_call_type")) {
            is Success -> {
                Timber.d(
                    loggable = this@AuthRepositoryImpl,
                    message = "Create social user successful",
                    functionName = "createSocialUser"
                )
                // Order matters: fetch the ID token, sign in to Firebase with it, then map its
                // claims. A null token or null parsedData throws UserIdTokenNullException, and in
                // the second case the Firebase sign-in has already happened.
                awsUserManager.userIdToken(true)?.also { signInToFirebase(it.idToken) }?.parsedData?.asPuraUser()
                    ?: throw UserIdTokenNullException()
            }
            is Failure -> throw result.throwable
        }
    }

    /**
     * The mapping is the reverse of confirmForgotPassword: only ForgotPasswordConfirmationNeeded
     * yields CONFIRMATION_NEEDED, and any other result is reported as PASSWORD_CHANGED.
     */
    override suspend fun forgotPassword(email: String): ForgotPasswordEvent {
        requireNotBlank(email) { resourceProvider.getString(R.string.error_email_empty) }

        val forgotPasswordResult = awsAuthManager.forgotPassword(email.trim())

        return if (forgotPasswordResult is ForgotPasswordConfirmationNeeded) {
            ForgotPasswordEvent.CONFIRMATION_NEEDED
        } else {
            ForgotPasswordEvent.PASSWORD_CHANGED
        }
    }

    override suspend fun getCustomerData(data: GetCustomerData): CustomerData? {
        // An email-login session authorizes the lookup with its sessionId and confirmation code;
        // any other auth data queries by email alone.
        val apiResponse = when (data.authData) {
            is GetCustomerAuthData.EmailLoginSession -> {
                // No smart cast is applied to data.authData here, so the branch casts explicitly
                // after the type check.
                val emailLoginData =
                    (data.authData as GetCustomerAuthData.EmailLoginSession)
                apiProvider.userSubsystemService.getEmailSessionCustomerData(
                    email = data.email.trim(),
                    sessionId = emailLoginData.sessionId,
                    confirmationCode = emailLoginData.confirmationCode
                )
            }
            else -> {
                // This path sends the email untrimmed, unlike the session path above.
                apiProvider.userSubsystemService.getCustomerData(email = data.email)
            }
        }

        return when (val result =
            apiResponse.handleRestResponse("customer_data_call_type")) {
            is Success -> {
                Timber.d(
                    loggable = this@AuthRepositoryImpl,
                    message = "Get customer data successful",
                    functionName = "getCustomerData"
                )

                val responseBody = result.value as CustomerDataResponseEntity
                // Missing counts default to 0, so a response without subscriptionCount or
                // orderCount still yields a CustomerData with zeros.
                CustomerData(
                    email = responseBody.email,
                    firstName = responseBody.firstName,
                    lastName = responseBody.lastName,
                    subscriptionCount = responseBody.subscriptionCount ?: 0,
                    orderCount = responseBody.orderCount ?: 0
                )
            }
            is Failure -> {
                // A 404 means no customer exists yet, which is not an error
                if (apiResponse.code() == 404) {
                    Timber.i(
                        loggable = this@AuthRepositoryImpl,
                        message = "Customer not found",
                        functionName = "getCustomerData"
                    )
                    // Returning null lets callers tell a missing customer apart from real
                    // failures, which still throw.
                    null
                } else {
                    throw result.throwable
                }
            }
        }
    }

    /**
     * Signs out only when a session exists. Errors from signOut are logged and swallowed, but
     * isSignedIn runs on the caller's dispatcher and its exceptions are not caught.
     */
    override suspend fun resetAuth() {
        if (awsUserManager.isSignedIn()) {
            withContext(LocalDispatchers.IO) {
                try {
                    awsUserManager.signOut()
                } catch (e: Exception) {
                    Timber.e(
                        loggable = this@AuthRepositoryImpl,
                        message = "Reset Auth error",
                        t = e,
                        functionName = "resetAuth"
                    )
                }
            }
        }
    }

    /**
     * The app counts a user as signed in (UserManager) once Firebase is: the back end issues a Firebase custom token
     * for the Cognito ID token, and Firebase signs in with it.
     */
    private suspend fun signInToFirebase(cognitoIdToken: String) {
        val apiResponse = apiProvider.authService.getFirebaseToken(GetFirebaseTokenRequestEntity(cognitoIdToken))
        when (val result = apiResponse.handleRestResponse("auth_get_firebase_token")) {
            is Success -> withContext(LocalDispatchers.IO) {
                // await suspends until the Firebase task completes and rethrows the task's
                // exception if the custom-token sign-in fails.
                FirebaseAuth.getInstance().signInWithCustomToken((result.value as GetCustomTokenResponseEntity).customToken).await()
            }
            is Failure -> throw result.throwable
        }
    }

    override suspend fun signIn(email: String, password: String): AuthEvent {
        requireNotBlank(email) { resourceProvider.getString(R.string.error_email_empty) }
        requireNotBlank(password) { resourceProvider.getString(R.string.error_password_empty) }

        // Every failure inside the try reaches the catch, but only UserNotConfirmedException is
        // turned into a result; all others are rethrown.
        return try {
            val awsUserIdToken = awsAuthManager.signIn(
                email = email.trim(),
                password = password.trim()
            )

            val awsUserData =
                awsUserIdToken.parsedData ?: throw UserIdTokenNullException()
            // Firebase sign-in has to succeed before LoginSuccessful is built; if the token
            // exchange fails, signIn throws.
            signInToFirebase(awsUserIdToken.idToken)

            // The email comes from the caller's argument, untrimmed, not from the token claims.
            val puraUser = PuraUser.Builder(
                firebaseUserId = awsUserData.firebaseUserId,
                puraUserId = awsUserData.puraUserId,
                email = email,
                name = awsUserData.name,
                firstName = awsUserData.firstName ?: awsUserData.givenName,
                lastName = awsUserData.familyName,
            ).build()

            AuthEvent.LoginSuccessful(
                user = puraUser
            )

        } catch (e: Exception) {
            when (e) {
                is UserNotConfirmedException -> {
                    // The trimmed credentials are returned so the caller can finish confirmation
                    // with the same values that were sent to Cognito.
                    AuthEvent.ConfirmationNeeded(email = email.trim(), password = password.trim())
                }
                else -> throw e
            }
        }
    }

    override suspend fun verifyAccountSetupStatus(): AccountSetupStatus =
        withContext(LocalDispatchers.IO) {
            if (awsUserManager.isSignedIn()) {
                val awsUserIdToken = awsUserManager.userIdToken()

                val awsUserData = awsUserIdToken?.parsedData
                // UserSignedIn needs an isAccountSetupIncomplete claim and a social provider other
                // than SignInWithApple. Email-password users, Apple users and tokens without
                // claims all get InvalidUserData.
                return@withContext if (awsUserData?.isAccountSetupIncomplete != null &&
                    awsUserData.socialLoginProvider != null &&
                    awsUserData.socialLoginProvider != "SignInWithApple"
                ) {
                    // A provider outside Google and Facebook throws instead of returning
                    // InvalidUserData; for example, "Google" with isAccountSetupIncomplete=false
                    // yields UserSignedIn(loginType=GOOGLE, isAccountSetupIncomplete=false).
                    val loginType = when (awsUserData.socialLoginProvider) {
                        "Google" -> LoginType.GOOGLE
                        "Facebook" -> LoginType.FACEBOOK
                        else -> throw IllegalArgumentException("Unsupported provider: ${awsUserData.socialLoginProvider}")
                    }

                    AccountSetupStatus.UserSignedIn(
                        cognitoUsername = awsUserData.cognitoUsername,
                        email = awsUserData.email!!,
                        firstName = awsUserData.firstName ?: awsUserData.givenName,
                        lastName = awsUserData.familyName,
                        loginType = loginType,
                        isAccountSetupIncomplete = awsUserData.isAccountSetupIncomplete!!
                    )
                } else {
                    AccountSetupStatus.InvalidUserData
                }
            } else {
                return@withContext AccountSetupStatus.UserSignedOut
            }
        }

    override suspend fun verifyEmailAccount(email: String): VerifyEmailAccountResult {
        requireNotBlank(email) { resourceProvider.getString(R.string.error_email_empty) }

        val requestEntity = CheckEmailRequestEntity(email.trim())
        val apiResponse = apiProvider.userSubsystemService.checkEmail(requestEntity)
        return when (val result =
            apiResponse.handleRestResponse("check_email_call_type")) {
            is Success -> {
                Timber.d(
                    loggable = this@AuthRepositoryImpl,
                    message = "Check email successful",
                    functionName = "verifyEmailAccount"
                )

                val responseBody = result.value as CheckEmailResponseEntity
                // The when is exhaustive over CheckEmailNextAction, so a new action must be
                // handled here. Both results carry the caller's untrimmed email.
                when (responseBody.nextAction) {
                    CheckEmailNextAction.COGNITO_PASSWORD_AUTH -> {
                        VerifyEmailAccountResult.AccountExists(email = email)
                    }
                    CheckEmailNextAction.VERIFY_EMAIL_CODE_SENT -> {
                        // The cast relies on the server sending VerifyEmailCodeSent data together
                        // with VERIFY_EMAIL_CODE_SENT; any other payload throws
                        // ClassCastException.
                        val additionalData =
                            responseBody.additionalData as CheckEmailAdditionalData.VerifyEmailCodeSent

                        VerifyEmailAccountResult.EmailConfirmationNeeded(
                            email = email,
                            sessionId = additionalData.sessionId
                        )
                    }
                }
            }
            is Failure -> {
                throw result.throwable
            }
        }
    }

    /**
     * Resolves the weak reference once and keeps a strong local reference to the Activity for the
     * length of the Facebook sign-in call.
     */
    override suspend fun verifyFacebookAccount(
        activityReference: CustomWeakReference<Activity>
    ): VerifySocialAccountResult {
        val activity = activityReference.get()
        // A cleared reference throws IllegalStateException before any sign-in starts, so no
        // Cognito session is created.
        if (activity == null) {
            throw IllegalStateException(resourceProvider.getString(R.string.error_activity_destroyed))
        }

        val awsUserIdToken = awsAuthManager.signInFacebook(activity = activity)

        return handleSocialLoginAccountVerification(awsUserIdToken = awsUserIdToken)
    }

    /**
     * Same flow as verifyFacebookAccount, but starts the Google sign-in; both share
     * handleSocialLoginAccountVerification for the outcome.
     */
    override suspend fun verifyGoogleAccount(
        activityReference: CustomWeakReference<Activity>
    ): VerifySocialAccountResult {
        val activity = activityReference.get()
        // A cleared reference throws IllegalStateException before any sign-in starts, so no
        // Cognito session is created.
        if (activity == null) {
            throw IllegalStateException(resourceProvider.getString(R.string.error_activity_destroyed))
        }

        val awsUserIdToken = awsAuthManager.signInGoogle(activity = activity)

        return handleSocialLoginAccountVerification(awsUserIdToken = awsUserIdToken)
    }
}
