/*
 * Button-tap event forwarding the source screen and button text, empty by default.
 */
package com.daldevio.base.analytics

class AddDiffuserTapped(
  source: DefaultScreenViewedEvent,
  buttonText: String = "",
) : DefaultButtonTappedEvent(source = source, buttonText = buttonText)
