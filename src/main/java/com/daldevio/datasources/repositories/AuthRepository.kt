/*
 * Declares the authentication contract. It covers creating email or social users, verifying email,
 * Google and Facebook accounts, signing in and resetting auth. It also covers checking account
 * setup status, confirming email, the forgot-password pair and fetching customer data. Every
 * member is a suspend function, so callers must run them from a coroutine.
 */
package com.daldevio.datasources.repositories

import android.app.Activity
import com.daldevio.base.entities.PuraUser
import com.daldevio.base.utility.CustomWeakReference
import com.daldevio.datasources.CustomerData
import com.daldevio.datasources.entity.CreateEmailAccountData
import com.daldevio.datasources.entity.CreateSocialAccountData
import com.daldevio.datasources.entity.auth.AccountSetupStatus
import com.daldevio.datasources.entity.auth.AuthEvent
import com.daldevio.datasources.entity.auth.ConfirmEmailResult
import com.daldevio.datasources.entity.auth.ForgotPasswordEvent
import com.daldevio.datasources.entity.auth.GetCustomerData
import com.daldevio.datasources.entity.auth.VerifyEmailAccountResult
import com.daldevio.datasources.entity.auth.VerifySocialAccountResult

interface AuthRepository {


    /**
     * The email and social creation calls both return a PuraUser, so callers handle either path
     * the same way afterwards.
     */
    suspend fun createEmailUser(data: CreateEmailAccountData): PuraUser

    suspend fun createSocialUser(data: CreateSocialAccountData): PuraUser

    suspend fun verifyEmailAccount(email: String): VerifyEmailAccountResult

    /**
     * The Activity is passed inside a CustomWeakReference rather than held directly. The Facebook
     * verifier has the same signature and the same VerifySocialAccountResult type.
     */
    suspend fun verifyGoogleAccount(
        activityReference: CustomWeakReference<Activity>
    ): VerifySocialAccountResult

    suspend fun verifyFacebookAccount(
        activityReference: CustomWeakReference<Activity>
    ): VerifySocialAccountResult

    /**
     * Perform a sign in
     */
    suspend fun signIn(email: String, password: String): AuthEvent

    suspend fun resetAuth()

    suspend fun verifyAccountSetupStatus(): AccountSetupStatus

    /**
     * Callers must supply a sessionId together with the email and code.
     */
    suspend fun confirmEmail(
        email: String,
        sessionId: String,
        code: String
    ): ConfirmEmailResult

    suspend fun forgotPassword(email: String): ForgotPasswordEvent

    /**
     * Returns the same ForgotPasswordEvent type as forgotPassword. It takes the email, the new
     * password and the verificationCode together.
     */
    suspend fun confirmForgotPassword(
        email: String,
        newPassword: String,
        verificationCode: String
    ): ForgotPasswordEvent

    /**
     * The result is nullable, so callers must handle getting no CustomerData back.
     */
    suspend fun getCustomerData(data: GetCustomerData): CustomerData?


}
