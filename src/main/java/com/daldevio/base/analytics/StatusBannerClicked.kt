package com.daldevio.base.analytics

/**
 * deviceId and source are passed positionally, so they must stay DefaultAppEvent's second and
 * third parameters.
 */
class StatusBannerClicked(
    deviceId: String? = "",
    statusBannerAction: StatusBannerAction,
    source: DefaultScreenViewedEvent
) : DefaultAppEvent(
    "Status Banner Clicked",
    deviceId,
    source,
    properties = mapOf("action" to statusBannerAction.serializedName)
)
