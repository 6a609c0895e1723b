/*
 * App event for a schedule button tap; it records where the button was tapped using that place's
 * serialized name.
 */
package com.daldevio.base.analytics

class ScheduleButtonClicked(
    deviceId: String? = "",
    place: ScheduleButtonPlace
) : DefaultAppEvent(
    "Schedule Button Clicked",
    deviceId,
    properties = mapOf(
        "place" to place.serializedName
    )
)
