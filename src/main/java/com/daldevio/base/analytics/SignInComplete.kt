/*
 * App event after a sign-in attempt, recording the auth method's serialized name, the email (empty
 * when null) and whether it succeeded.
 */
package com.daldevio.base.analytics

class SignInComplete(method: AuthMethod, email: String?, isSuccess: Boolean) : DefaultAppEvent(
    "Sign in complete",
    null,
    properties = mapOf(
        "input_method" to method.serializedName,
        "email" to (email ?: ""),
        "result" to isSuccess,
    )
)
