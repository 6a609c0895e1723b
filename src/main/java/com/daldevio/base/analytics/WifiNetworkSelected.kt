/*
 * Reports a chosen Wi-Fi network; the click source is the originating screen's name, and a null
 * variant becomes empty.
 */
package com.daldevio.base.analytics

class WifiNetworkSelected(
    source: ScreenEvent,
    networkSecured: Boolean,
    flow: AnalyticsAppFlow? = null,
    variant: String? = null,
    diffuser: DiffuserData
) : DefaultAppEvent(
    eventName = "WiFi Network Selected",
    diffuser = diffuser,
    flow = flow,
    properties = mapOf(
        "click_source" to source.screenName,
        "variant" to variant.orEmpty(),
        "network_secured" to networkSecured
    )
)
