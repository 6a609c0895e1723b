/*
 * Device event for an available firmware update; a null variant is sent as an empty string under
 * "variant".
 */
package com.daldevio.base.analytics

class FirmwareUpdateAvailable(
    diffuser: DiffuserData,
    flow: AnalyticsAppFlow? = null,
    variant: String? = null,
) : DefaultAppEvent(
    eventName = "Firmware Update Available",
    diffuser = diffuser,
    flow = flow,
    eventType = EventType.DEVICE,
    properties = mapOf("variant" to variant.orEmpty()),
)
