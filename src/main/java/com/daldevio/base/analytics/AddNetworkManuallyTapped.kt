/*
 * Button-tap event passing source and button text positionally; the text defaults to empty.
 */
package com.daldevio.base.analytics

class AddNetworkManuallyTapped(
  source: DefaultScreenViewedEvent,
  buttonText: String = "",
) : DefaultButtonTappedEvent(
  source,
  buttonText,
)
