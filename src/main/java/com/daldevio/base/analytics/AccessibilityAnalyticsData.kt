package com.daldevio.base.analytics

/**
 * Analytics data specific to accessibility analytics.
 *
 * @param fontScale The font scale.
 */
data class AccessibilityAnalyticsData(
  val fontScale: Float,
)
