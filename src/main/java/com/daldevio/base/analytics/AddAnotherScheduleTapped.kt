/*
 * Button-tap event; a null variant is sent as an empty string under "variant".
 */
package com.daldevio.base.analytics

class AddAnotherScheduleTapped(
  source: DefaultScreenViewedEvent,
  variant: String? = null,
  buttonText: String = "",
) : DefaultButtonTappedEvent(
  source,
  buttonText = buttonText,
  mapOf("variant" to (variant ?: "")),
)
