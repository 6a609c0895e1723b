/*
 * Defines the closed set of navigation targets for fragrance control, each carrying the diffuser
 * id plus its destination's arguments; being sealed, a when over it can be exhaustive without an
 * else branch.
 */
package com.daldevio.devicecontrol.navigation

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.utility.NavigationCommand

sealed class FragranceControlNavigationCommand : NavigationCommand() {
    data class ToFinishDiffuserSetup(val diffuserId: String, val diffuserModel: DiffuserModel) : FragranceControlNavigationCommand()

    data class ToDiffuserSettings(val diffuserId: String, val diffuserModel: DiffuserModel) : FragranceControlNavigationCommand()

    data class ToSwapFragrance(
        val diffuserId: String,
        val diffuserModel: DiffuserModel,
        val selectedBayType: DiffuserBayType,
        val fragranceCode: String?
    ) : FragranceControlNavigationCommand()

    data class ToSetUnknownFragrance(val diffuserId: String, val bayType: DiffuserBayType) : FragranceControlNavigationCommand()

    data class ToAwayMode(val diffuserId: String, val diffuserModel: DiffuserModel) : FragranceControlNavigationCommand()

    /**
     * Takes the bay and the alternate-diffusion flag instead of the diffuser model.
     */
    data class ToSchedules(
        val diffuserId: String,
        val selectedBayType: DiffuserBayType,
        val isAutoAlternateFragrancesDiffusionModeEnabled: Boolean
    ) : FragranceControlNavigationCommand()
}
