/*
 * Records a view of the diffuser control screen, attaching eight device and fragrance properties
 * such as device id, room, bay, intensity and running state under snake_case keys.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

/**
 * Each argument goes into the map as its own type (String, Int, Long or Boolean), so the map mixes
 * value types; the timestamp and wearing time are passed through as given.
 */
class DiffuserControlScreenEvent(
    deviceId: String,
    roomName: String,
    bay: Int,
    intensity: Int,
    fragranceSKU: String,
    fragranceAddedTimestamp: Long,
    wearingTime: Long,
    isRunning: Boolean,
    flow: AnalyticsAppFlow
) : DefaultScreenViewedEvent(
    "Diffuser Control Screen",
    flow,
    mapOf(
        "device_id" to deviceId,
        "room_name" to roomName,
        "bay" to bay,
        "intensity" to intensity,
        "fragrance_sku" to fragranceSKU,
        "fragrance_added_timestamp" to fragranceAddedTimestamp,
        "wearing_time" to wearingTime,
        "is_running" to isRunning
    )
)
