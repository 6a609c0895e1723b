/*
 * Device-type event for a firmware update check that timed out, recording the timeout in seconds
 * and the variant's serialized name, or an empty string when no variant is given.
 */
package com.daldevio.base.analytics

import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow

class FirmwareUpdateCheckTimeout(
    diffuser: DiffuserData,
    otaCheckTimeoutSeconds: Long,
    flow: AnalyticsAppFlow? = null,
    variant: DiffuserSetupVersion? = null
) : DefaultAppEvent(
    "Firmware Update Check Timeout",
    diffuser = diffuser,
    eventType = EventType.DEVICE,
    flow = flow,
    properties = mapOf(
        "variant" to (variant?.serializedName ?: ""),
        "ota_check_timeout_seconds" to otaCheckTimeoutSeconds
    )
)
