/*
 * Logs the app event "Invite Code Copied", carrying only the device id.
 */
package com.daldevio.base.analytics

class InviteCodeCopied(deviceId: String? = "") : DefaultAppEvent("Invite Code Copied", deviceId)
