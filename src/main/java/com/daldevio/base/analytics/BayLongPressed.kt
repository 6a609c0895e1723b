/*
 * App event for a long press on a bay, always tagged with the DIFFUSER_LIST_V2 flow. It builds a
 * DiffusersScreenEvent only to read that screen's name.
 */
package com.daldevio.base.analytics

class BayLongPressed(
    diffuserId: String,
    bayType: DeviceBayType
) : DefaultAppEvent(
    "Bay Long Pressed", diffuserId, AnalyticsAppFlow.DIFFUSER_LIST_V2,
    screenName = DiffusersScreenEvent(AnalyticsAppFlow.DIFFUSER_LIST_V2).screenName,
    properties = mapOf(
        "bay" to bayType.bayIndex
    )
)
