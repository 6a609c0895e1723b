/*
 * Registers the tutorial as a nested navigation graph with no transitions, whose only screen is
 * the carousel. The graph's start destination is that screen, so navigating to the graph route
 * opens the carousel directly. Finishing is reported upward rather than navigated here.
 */
package com.daldevio.intro.navigation

import androidx.navigation.NavGraphBuilder
import com.daldevio.designsystem.utility.NavGraphTransitionDefaults
import com.daldevio.designsystem.utility.NavigationCommand
import com.daldevio.designsystem.utility.SystemNavigationCommand
import com.daldevio.designsystem.utility.composable
import com.daldevio.designsystem.utility.navigation
import com.daldevio.intro.TutorialCarouselScreen

/**
 * Master tutorial builder function
 */
internal fun NavGraphBuilder.tutorial(
    onNavigationCommand: (NavigationCommand) -> Unit
) {
    navigation(
        startDestination = TutorialDestination.SubDestinations.Main.route,
        route = TutorialDestination.route,
        arguments = TutorialDestination.arguments,
        deepLinks = TutorialDestination.deepLinks,
        transition = NavGraphTransitionDefaults.none
    ) {
        // Main sub destination
        composable(
            route = TutorialDestination.SubDestinations.Main.route,
            transition = NavGraphTransitionDefaults.none
        ) {
            // Done sends NavigateBack through the caller's callback, leaving the actual pop to the
            // caller.
            TutorialCarouselScreen(
                onDoneClick = {
                    onNavigationCommand(SystemNavigationCommand.NavigateBack)
                }
            )
        }
    }
}
