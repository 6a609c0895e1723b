/*
 * Reports a diffuser being selected, crediting the screen it was selected from.
 */
package com.daldevio.base.analytics

/**
 * A null variant is sent as an empty string, so the variant key is always present.
 */
class DiffuserSelected(source: ScreenEvent, flow: AnalyticsAppFlow? = null, variant: String? = null) :
  DefaultAppEvent(
    eventName = "Diffuser Selected",
    diffuser = null,
    flow = flow,
    properties = mapOf("variant" to (variant ?: ""), "click_source" to source.screenName)
  )
