/*
 * Lists the navigation requests that the away-mode screens can emit, and each request fixes its
 * own host transition. Moving to location setup uses the vertical slide, while returning to
 * settings, with or without an updated location, uses the inverse slide. Because the class is
 * sealed, a when over these commands can be exhaustive.
 */
package com.daldevio.awaymode.navigation

import com.daldevio.awaymode.locationsetup.AwayModeLocationSetupAction
import com.daldevio.datasources.entity.diffuser.DiffuserLocation
import com.daldevio.designsystem.utility.NavGraphTransitionDefaults
import com.daldevio.designsystem.utility.NavHostTransition
import com.daldevio.designsystem.utility.NavigationCommand

sealed class AwayModeNavigationCommand : NavigationCommand() {

    data class ToLocationSetup(val action: AwayModeLocationSetupAction) :
        AwayModeNavigationCommand() {
        override val transition: NavHostTransition = NavGraphTransitionDefaults.slideVerticalHost
    }

    data object BackToSettings : AwayModeNavigationCommand() {
        override val transition: NavHostTransition = NavGraphTransitionDefaults.slideVerticalInverseHost
    }

    /**
     * Unlike BackToSettings, this command carries the new location and the away-mode flag, with
     * the same inverse slide.
     */
    data class ToUpdatedSettings(
        val newLocation: DiffuserLocation,
        val isAwayModeActive: Boolean
    ) : AwayModeNavigationCommand() {
        override val transition: NavHostTransition = NavGraphTransitionDefaults.slideVerticalInverseHost
    }
}
