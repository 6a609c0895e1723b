package com.daldevio.base.analytics

/**
 * deviceId is passed positionally, so it must stay DefaultAppEvent's second parameter; source
 * is passed by name.
 */
class StatusBannerClicked(
    deviceId: String? = "",
    statusBannerAction: StatusBannerAction,
    source: DefaultScreenViewedEvent
) : DefaultAppEvent(
    "Status Banner Clicked",
    deviceId,
    source = source,
    properties = mapOf("action" to statusBannerAction.serializedName)
)
