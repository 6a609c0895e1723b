/*
 * Play or pause tap on one fragrance bay in the quick controller; action is play when isPlay is
 * true and pause otherwise, and it is sent with the tap location, bay, diffuser position and
 * diffuser id.
 */
package com.daldevio.base.analytics

class MiniDiffuserCompanionDiffuserFragranceBayPlayAreaTapped(
    screenEvent: DefaultScreenViewedEvent,
    isPlay: Boolean,
    buttonLocation: QuickControllerTapLocation,
    bayType: String,
    diffuserPosition: Int,
    diffuserId: String
) : DefaultButtonTappedEvent(
    source = screenEvent,
    buttonText = "Quick Controller",
    customProperties = mapOf(
        "action" to if (isPlay) "play" else "pause",
        "button_location" to buttonLocation,
        "quick_controller_position" to diffuserPosition,
        "diffuser_id" to diffuserId,
        "bay" to bayType
    )
)
