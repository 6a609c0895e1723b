/*
 * Screen-view event for the diffuser control screen, sending the diffuser's current state as
 * custom properties along with the flow.
 */
package com.daldevio.base.analytics

/**
 * The map keeps each value's own type, so bay, intensity, timestamp, wearing time and is_running
 * stay Int, Long or Boolean rather than strings.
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
    screenName = "Diffuser Control Screen",
    flow = flow,
    customProperties = mapOf(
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
