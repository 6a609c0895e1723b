/*
 * Logs a finished sign-up with the auth method's serialized name and the email, with no device id.
 */
package com.daldevio.base.analytics

class SignUpCompleted(
    method: AuthMethod,
    email: String
) : DefaultAppEvent(
    eventName = "Sign Up Completed",
    deviceId = null,
    properties = mapOf(
        "input_method" to method.serializedName,
        "email" to email
    )
)
