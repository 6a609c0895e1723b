/*
 * App event recording a car fragrance being added or removed, always tagged with the
 * auto-reconnect flow. It hands over the diffuser object itself, with the wearing time, status
 * text, fragrance code and cartridge id.
 */
package com.daldevio.base.analytics

import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow

class CarFragranceChanged(
    diffuser: DiffuserData,
    wearingTime: Int,
    fragranceCode: String,
    cartridgeId: String,
    status: CarFragranceChangedStatus
): DefaultAppEvent(
    eventName = "Car Fragrance Changed",
    flow = AnalyticsAppFlow.AUTO_RECONNECT,
    diffuser = diffuser,
    properties = mapOf(
        "wearing_time" to wearingTime,
        "status" to status.value,
        "fragrance_code" to fragranceCode,
        "cartridge_id" to cartridgeId,
    )
)
