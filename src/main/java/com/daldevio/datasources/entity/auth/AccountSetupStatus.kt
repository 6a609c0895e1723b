/*
 * Describes the result of checking the current account: a signed-in user with profile details,
 * signed out, or unusable user data.
 */
package com.daldevio.datasources.entity.auth

sealed interface AccountSetupStatus {
    /**
     * First and last names may be null, and the flag marks an unfinished account setup.
     */
    data class UserSignedIn(
        val cognitoUsername: String,
        val email: String,
        val firstName: String?,
        val lastName: String?,
        val loginType: LoginType,
        val isAccountSetupIncomplete: Boolean
    ) : AccountSetupStatus

    data object UserSignedOut : AccountSetupStatus
    data object InvalidUserData : AccountSetupStatus
}
