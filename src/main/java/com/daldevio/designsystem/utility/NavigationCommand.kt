/*
 * Base for navigation commands; subclasses may override the host transition or set it to null.
 */
package com.daldevio.designsystem.utility

abstract class NavigationCommand {
    open val transition: NavHostTransition? = NavGraphTransitionDefaults.slideHorizontalHost
}
