/*
 * Amplify exception for a social login the user cancelled, carrying a retry hint.
 */
package com.daldevio.aws.auth.entity

import com.amplifyframework.AmplifyException

class CancelledByUserException : AmplifyException(
    "Operation cancelled by user",
    "Retry social login"
)
