package com.daldevio.auth.entry

import com.daldevio.datasources.entity.auth.LoginType
import com.daldevio.designsystem.utility.NavigationCommand

/** Where the auth entry screen sends the user once the account setup status is known. */
sealed class AuthEntryNavigationCommand : NavigationCommand() {

    /** Signed in with an account whose setup is not finished. */
    data class SignedIn(
        val email: String,
        val loginType: LoginType,
        val cognitoUsername: String,
        val firstName: String?,
        val lastName: String?,
    ) : AuthEntryNavigationCommand()

    data object SignedOut : AuthEntryNavigationCommand()
}
