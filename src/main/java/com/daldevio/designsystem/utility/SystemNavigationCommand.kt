/*
 * Defines the back and clear-stack navigation commands. Back carries no transition, and clearing
 * the stack defaults to an inverse horizontal slide.
 */
package com.daldevio.designsystem.utility

sealed class SystemNavigationCommand : NavigationCommand() {
    data object NavigateBack : SystemNavigationCommand() {
        override val transition: NavHostTransition? = null
    }

    data class ClearStack(
        override val transition: NavHostTransition = NavGraphTransitionDefaults.slideHorizontalInverseHost
    ) : SystemNavigationCommand()
}
