/*
 * App event for a skipped bay, reporting only the bay index, with deviceId defaulting to empty.
 */
package com.daldevio.base.analytics

class BaySkipped(
    bayType: DeviceBayType,
    deviceId: String = ""
) : DefaultAppEvent(
    "Bay Skipped",
    deviceId,
    properties = mapOf(
        "bay" to bayType.bayIndex
    )
)
