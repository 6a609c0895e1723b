/*
 * Sign-in and account-setup flags with an optional user.
 */
package com.daldevio.aws.user

data class AwsUserSession(
    val isSignedIn: Boolean,
    val isAccountSetupIncomplete: Boolean,
    val user: AwsUser?
)
