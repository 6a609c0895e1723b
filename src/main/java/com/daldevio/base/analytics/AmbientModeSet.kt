/*
 * App event recording the on/off state as a boolean under "on".
 */
package com.daldevio.base.analytics

class AmbientModeSet(
  isOn: Boolean,
  deviceId: String = "",
) : DefaultAppEvent(
  eventName = "Ambient Mode Set",
  deviceId = deviceId,
  properties = mapOf("on" to isOn),
)
