package com.daldevio.base.analytics

/**
 * A device event with the diffuser as metadata; a null variant is sent as "".
 */
class DiffuserUpToDate(
  diffuser: DiffuserData,
  flow: AnalyticsAppFlow? = null,
  variant: String? = null
) :
  DefaultAppEvent(
    description = "Diffuser is up to date",
    flow = flow,
    metadata = diffuser,
    type = EventType.DEVICE,
    extras = mapOf("variant" to (variant ?: ""))
  )
