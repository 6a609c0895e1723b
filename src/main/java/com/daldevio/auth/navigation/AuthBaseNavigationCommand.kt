/*
 * Navigation targets for the auth module. The two screen commands pick the inverse horizontal
 * slide when isReturning is true and the normal slide otherwise.
 */
package com.daldevio.auth.navigation

import com.daldevio.designsystem.utility.NavGraphTransitionDefaults
import com.daldevio.designsystem.utility.NavHostTransition
import com.daldevio.designsystem.utility.NavigationCommand

sealed class AuthBaseNavigationCommand : NavigationCommand() {

    /**
     * clearBackStack is public for whoever handles the command, while isReturning is private and
     * only feeds the transition.
     */
    data class ToAuthHome(private val isReturning: Boolean = false, val clearBackStack: Boolean = false) :
        AuthBaseNavigationCommand() {
        override val transition: NavHostTransition
            get() = if (!isReturning) {
                NavGraphTransitionDefaults.slideHorizontalHost
            } else {
                NavGraphTransitionDefaults.slideHorizontalInverseHost
            }
    }

    data class ToAuthMethods(
        private val isReturning: Boolean = false,
        val clearBackStack: Boolean = false
    ) : AuthBaseNavigationCommand() {
        override val transition: NavHostTransition
            get() = if (!isReturning) {
                NavGraphTransitionDefaults.slideHorizontalHost
            } else {
                NavGraphTransitionDefaults.slideHorizontalInverseHost
            }
    }

    /**
     * Overrides no transition, so it inherits whatever NavigationCommand provides.
     */
    data object ToMainScreen : AuthBaseNavigationCommand()
}
