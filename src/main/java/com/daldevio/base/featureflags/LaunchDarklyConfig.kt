/*
 * Holds the user identity and app version for feature-flag setup.
 */
package com.daldevio.base.featureflags

data class LaunchDarklyConfig(
    val userId: String,
    val userName: String?,
    val userEmail: String,
    val appVersion: String,
)
