/*
 * Add-fragrance tap in the quick controller, recording the diffuser's position in the controller
 * and the diffuser's id.
 */
package com.daldevio.base.analytics

class MiniDiffuserCompanionDiffuserAddFragranceTapped(
    screenEvent: DefaultScreenViewedEvent,
    diffuserPosition: Int,
    diffuserId: String
) : DefaultButtonTappedEvent(
    source = screenEvent,
    buttonText = "Add fragrance",
    customProperties = mapOf(
        "quick_controller_position" to diffuserPosition,
        "diffuser_id" to diffuserId
    )
)
