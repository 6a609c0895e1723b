package com.daldevio.base.analytics

/**
 * Provides the button text of button tapped analytics events.
 */
interface AnalyticsHelper {
  /**
   * Returns what the button displays of the given `event`.
   *
   * This can be any piece of static text or derived text from another state.
   */
  fun getButtonText(event: DefaultButtonTappedEvent): String?
}
