/*
 * A button-tapped event carrying only the screen and button text, no custom properties.
 */
package com.daldevio.base.analytics

class UpdatePermissionInSettingsTapped(
  source: ScreenEvent,
  buttonText: String = "",
) : DefaultButtonTappedEvent(source, buttonText)
