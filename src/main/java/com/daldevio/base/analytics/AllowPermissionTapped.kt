/*
 * Button-tap event whose text is always the fixed "Allow Permission" label.
 */
package com.daldevio.base.analytics

class AllowPermissionTapped(source: DefaultScreenViewedEvent) : DefaultButtonTappedEvent(
  source = source,
  buttonText = "Allow Permission",
)
