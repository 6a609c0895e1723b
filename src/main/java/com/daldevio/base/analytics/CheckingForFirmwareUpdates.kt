package com.daldevio.base.analytics

/**
 * This is a DEVICE event. A null variant becomes "", while flow may stay null.
 */
class CheckingForFirmwareUpdates(
  diffuser: DiffuserData,
  flow: AnalyticsAppFlow? = null,
  variant: String? = null,
) : DefaultAppEvent(
  event = "Checking for Firmware Updates",
  diffuser = diffuser,
  flow = flow,
  type = EventType.DEVICE,
  rawProperties = mapOf("variant" to (variant ?: ""))
)
