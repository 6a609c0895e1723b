/*
 * App event for confirmed account deletion; a null email is sent as an empty string.
 */
package com.daldevio.base.analytics

class DeleteAccountConfirmed(
    email: String?,
) : DefaultAppEvent(
    "Delete Account Confirmed",
    null,
    properties = mapOf("email" to (email ?: ""))
)
