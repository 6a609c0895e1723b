/*
 * Device-type event for a firmware update check; flow defaults to null and a missing variant
 * becomes an empty string.
 */
package com.daldevio.base.analytics

class CheckingForFirmwareUpdates(
  diffuser: DiffuserData,
  flow: AnalyticsAppFlow? = null,
  variant: String? = null,
) : DefaultAppEvent(
  eventName = "Checking for Firmware Updates",
  diffuser = diffuser,
  flow = flow,
  eventType = EventType.DEVICE,
  properties = mapOf("variant" to (variant ?: ""))
)
