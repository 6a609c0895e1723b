/*
 * Device event for a failed firmware update, carrying current firmware, variant and error text.
 * Each null argument is sent as an empty string, so every property value is a String.
 */
package com.daldevio.base.analytics

class FirmwareUpdateFailed(
    diffuser: DiffuserData,
    currentFirmware: String?,
    flow: AnalyticsAppFlow? = null,
    variant: String? = null,
    errorMessage: String? = null,
) : DefaultAppEvent(
    eventName = "Firmware Update Failed",
    diffuser = diffuser,
    flow = flow,
    eventType = EventType.DEVICE,
    properties = mapOf(
        "current_firmware" to currentFirmware.orEmpty(),
        "variant" to variant.orEmpty(),
        "error" to errorMessage.orEmpty(),
    ),
)
