/*
 * Device event reporting that the given diffuser is up to date.
 */
package com.daldevio.base.analytics

/**
 * A null variant is sent as an empty string.
 */
class DiffuserUpToDate(
  diffuser: DiffuserData,
  flow: AnalyticsAppFlow? = null,
  variant: String? = null
) :
  DefaultAppEvent(
    eventName = "Diffuser is up to date",
    flow = flow,
    diffuser = diffuser,
    eventType = EventType.DEVICE,
    properties = mapOf("variant" to (variant ?: ""))
  )
