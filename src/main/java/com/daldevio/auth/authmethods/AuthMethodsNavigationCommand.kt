package com.daldevio.auth.authmethods

import com.daldevio.datasources.CustomerData
import com.daldevio.datasources.entity.auth.LoginType
import com.daldevio.designsystem.utility.NavigationCommand

/** Where the sign-in method screen leads once the email or the social account is checked. */
sealed class AuthMethodsNavigationCommand : NavigationCommand() {

    /** A new address: the emailed code confirms it. */
    data class EmailConfirmationNeeded(val email: String, val sessionId: String) : AuthMethodsNavigationCommand()

    /** An address with an account: the password signs in. */
    data class EmailAccount(val email: String) : AuthMethodsNavigationCommand()

    /** A social sign-in whose address matches a shop customer. */
    data class SocialAccount(
        val loginType: LoginType,
        val firstName: String?,
        val lastName: String?,
        val email: String,
        val cognitoUsername: String,
        val customerData: CustomerData,
    ) : AuthMethodsNavigationCommand()

    /** A social sign-in whose account is not set up yet. */
    data class SocialAccountIncomplete(
        val loginType: LoginType,
        val firstName: String?,
        val lastName: String?,
        val email: String,
        val cognitoUsername: String,
        val customerData: CustomerData,
    ) : AuthMethodsNavigationCommand()
}
