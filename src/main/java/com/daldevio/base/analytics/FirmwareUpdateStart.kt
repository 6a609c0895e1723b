/*
 * Device event for the start of a firmware update. It takes its screen name from the source event,
 * stamps start_time when constructed and sends a null current firmware as an empty string.
 */
package com.daldevio.base.analytics

class FirmwareUpdateStart(
    source: ScreenEvent,
    diffuser: DiffuserData,
    currentFirmware: String?,
    flow: AnalyticsAppFlow? = null,
) : DefaultAppEvent(
    eventName = "Firmware Update Start",
    diffuser = diffuser,
    flow = flow,
    eventType = EventType.DEVICE,
    screenName = source.screenName,
    properties = mapOf(
        "start_time" to getCurrentTimestampInSeconds(),
        "current_firmware" to currentFirmware.orEmpty(),
    )
)
