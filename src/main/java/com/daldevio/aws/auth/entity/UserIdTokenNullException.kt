/*
 * Amplify exception signalling a missing user ID token, with a retry suggestion.
 */
package com.daldevio.aws.auth.entity

import com.amplifyframework.AmplifyException

class UserIdTokenNullException : AmplifyException(
    "User ID token is null",
    "Try again"
)
