/*
 * Tap to choose a different network; a null variant is sent as an empty string.
 */
package com.daldevio.base.analytics

class ChooseDifferentNetworkTapped(
  source: DefaultScreenViewedEvent,
  variant: String? = null,
  buttonText: String = "",
) : DefaultButtonTappedEvent(
  source,
  buttonText,
  mapOf("variant" to (variant ?: ""))
)
