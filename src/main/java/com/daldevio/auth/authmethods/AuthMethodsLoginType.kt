package com.daldevio.auth.authmethods

import com.daldevio.datasources.entity.auth.LoginType

/**
 * Represents what type of auth this provides
 */
sealed interface AuthMethodsLoginType {

    /**
     * Logging into the account as an email.
     */
    data class EmailAccount(val email: String) : AuthMethodsLoginType

    /**
     * Logging in with social account type.
     */
    data class SocialAccount(val loginType: LoginType) : AuthMethodsLoginType
}
