package com.daldevio.base.analytics

/**
 * User data sent to analytics when the user is identified.
 *
 * @param uid The user id.
 * @param email The user's email.
 * @param username The user's display name, if known.
 * @param appPermissions Permission name to whether it is granted.
 * @param accessibility Accessibility settings of the device.
 */
data class UserAnalyticsData(
  val uid: String,
  val email: String,
  val username: String?,
  val appPermissions: Map<String, Boolean>,
  val accessibility: AccessibilityAnalyticsData,
)
