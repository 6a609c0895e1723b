package com.daldevio.auth.createaccount

import unnamed.SignInCredentials

/** Which sign-in failed after the account was created, with what a retry needs. */
sealed interface SignInErrorType {
    data class EmailSignIn(val email: SignInCredentials) : SignInErrorType
}
