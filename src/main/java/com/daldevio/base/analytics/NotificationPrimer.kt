/*
 * Reports the notification primer outcome, sending the permission state's name lowercased.
 */
package com.daldevio.base.analytics

class NotificationPrimer(
    state: PermissionState,
    deviceId: String? = "",
) : DefaultAppEvent("Notification Primer", deviceId, properties = mapOf(
    "state" to state.name.lowercase()
))
