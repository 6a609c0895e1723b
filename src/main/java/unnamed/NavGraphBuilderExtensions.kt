/*
 * Convenience overloads that take one NavTransitionSpec and spread its four transitions into the
 * builder's separate enter, exit, pop-enter and pop-exit parameters.
 */
package unnamed

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDeepLink

fun NavGraphBuilder.composable(
    route: String,
    arguments: List<NamedNavArgument> = emptyList(),
    deepLinks: List<NavDeepLink> = emptyList(),
    transition: NavTransitionSpec = NavTransitions.emptyTransitions,
    content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
) {
    // Forwards positionally to the eight-argument overload, so the transition order must stay
    // enter, exit, popEnter, popExit.
    composable(
        route, arguments, deepLinks, transition.enterTransition, transition.exitTransition,
        transition.popEnterTransition, transition.popExitTransition, content
    )
}

fun NavGraphBuilder.navigation(
    startDestination: String,
    route: String,
    arguments: List<NamedNavArgument> = emptyList(),
    deepLinks: List<NavDeepLink> = emptyList(),
    transition: NavTransitionSpec = NavTransitions.emptyTransitions,
    builder: NavGraphBuilder.() -> Unit
) {
    // Same spreading for nested graphs; startDestination and route come first and builder comes
    // last.
    navigation(
        startDestination, route, arguments, deepLinks, transition.enterTransition,
        transition.exitTransition, transition.popEnterTransition, transition.popExitTransition, builder
    )
}
