package com.daldevio.auth.common

import com.daldevio.datasources.CustomerData
import com.daldevio.datasources.entity.auth.LoginType

/**
 * What a social sign-in verification ended in: an existing account, or an account still to be set
 * up, with the shop customer matched by email or built from the social profile.
 */
sealed interface SocialLoginResult {
    val loginType: LoginType
    val email: String

    data class AccountExists(
        override val loginType: LoginType,
        override val email: String,
    ) : SocialLoginResult

    data class CustomerMatched(
        override val loginType: LoginType,
        override val email: String,
        val cognitoUsername: String,
        val customerData: CustomerData,
    ) : SocialLoginResult {
        val firstName: String? get() = customerData.firstName
        val lastName: String? get() = customerData.lastName
    }

    data class AccountIncomplete(
        override val loginType: LoginType,
        override val email: String,
        val cognitoUsername: String,
        val customerData: CustomerData,
    ) : SocialLoginResult {
        val firstName: String? get() = customerData.firstName
        val lastName: String? get() = customerData.lastName
    }
}
