/*
 * Logs a confirmed sign-out with no device id; a null email is sent as empty.
 */
package com.daldevio.base.analytics

class SignOutConfirmed(email: String?) : DefaultAppEvent("Sign Out Confirmed",
    deviceId = null,
    properties = mapOf(
        "email" to email.orEmpty()
    )
)
