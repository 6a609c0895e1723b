/*
 * Tap on a diffuser's room name in the quick controller, recording the room name, the current
 * screen name, the diffuser's position in the controller and its id.
 */
package com.daldevio.base.analytics

class MiniDiffuserCompanionDiffuserNamedTapped(
    screenEvent: DefaultScreenViewedEvent,
    roomName: String,
    diffuserPosition: Int,
    diffuserId: String
) : DefaultButtonTappedEvent(
    source = screenEvent,
    buttonText = "Room Name",
    customProperties = mapOf(
        "room_name" to roomName,
        "screen_name" to screenEvent.screenName,
        "quick_controller_position" to diffuserPosition,
        "diffuser_id" to diffuserId
    )
)
