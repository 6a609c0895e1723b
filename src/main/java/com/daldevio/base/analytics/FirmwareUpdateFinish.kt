/*
 * Device event for the end of a firmware update. It is stamped with end_time from
 * getCurrentTimestampInSeconds when constructed and carries the success flag; a null firmware or
 * variant becomes an empty string.
 */
package com.daldevio.base.analytics

class FirmwareUpdateFinish(
    diffuser: DiffuserData,
    success: Boolean,
    currentFirmware: String?,
    flow: AnalyticsAppFlow? = null,
    variant: String? = null,
) : DefaultAppEvent(
    eventName = "Firmware Update Finish",
    diffuser = diffuser,
    flow = flow,
    eventType = EventType.DEVICE,
    properties = mapOf<String, Any>(
        "end_time" to getCurrentTimestampInSeconds(),
        "success" to success,
        "current_firmware" to currentFirmware.orEmpty(),
        "variant" to variant.orEmpty(),
    )
)
