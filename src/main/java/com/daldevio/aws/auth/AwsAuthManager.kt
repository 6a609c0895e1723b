/*
 * Suspending authentication contract: sign-in by email or by a social provider, each returning a
 * user ID token, and a two-step password reset where forgotPassword starts the reset and
 * confirmNewPassword finishes it with a confirmation code. Both reset steps report progress as an
 * AwsForgotPasswordResult.
 */
package com.daldevio.aws.auth

import android.app.Activity
import com.daldevio.aws.auth.entity.AwsForgotPasswordResult
import com.daldevio.aws.utility.AwsUserIdToken

interface AwsAuthManager {
    suspend fun signIn(email: String, password: String): AwsUserIdToken
    suspend fun signInGoogle(activity: Activity): AwsUserIdToken
    suspend fun signInFacebook(activity: Activity): AwsUserIdToken
    suspend fun forgotPassword(
        email: String,
    ): AwsForgotPasswordResult
    suspend fun confirmNewPassword(
        email: String,
        newPassword: String,
        confirmationCode: String,
    ): AwsForgotPasswordResult
}
