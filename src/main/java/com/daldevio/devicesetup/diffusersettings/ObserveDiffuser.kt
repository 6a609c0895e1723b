/*
 * Starts observing one diffuser, then runs the geofencing permission check in that order. Each
 * parameter is a factory that returns the action to invoke.
 */
package com.daldevio.devicesetup.diffusersettings

suspend inline fun observeDiffuser(
    diffuserId: String,
    crossinline startDiffuserObservation: () -> ((String) -> Unit),
    crossinline disableGeofencingIfMissingPermissions: () -> (() -> Unit)
) {
    startDiffuserObservation()(diffuserId)
    disableGeofencingIfMissingPermissions()()
}
