/*
 * Save-room tap event that adds room_name, room_type and the diffuser type's serialized name as
 * properties to the given screen.
 */
package com.daldevio.base.analytics

/**
 * Because buttonText has a default but comes before required parameters, callers who leave it out
 * must pass the rest by name.
 */
class SaveRoomTapped(
    source: DefaultScreenViewedEvent,
    buttonText: String = "",
    roomName: String,
    roomType: String,
    diffuserType: DiffuserAnalyticsType
) : DefaultButtonTappedEvent(
    source,
    buttonText,
    mapOf(
        "room_name" to roomName,
        "room_type" to roomType,
        "diffuser_type" to diffuserType.serializedName
    )
)
