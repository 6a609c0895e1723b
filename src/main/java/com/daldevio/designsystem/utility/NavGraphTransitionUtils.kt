/*
 * Adds overloads of the navigation-compose composable and navigation builders that take one
 * NavGraphTransition instead of four separate transition lambdas. Each overload unpacks it into
 * the enter, exit, pop-enter and pop-exit slots of the androidx call and passes every other
 * argument through unchanged.
 */
package com.daldevio.designsystem.utility

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDeepLink
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation

/**
 * This overload has no enterTransition or related parameters, so the inner call with those named
 * arguments resolves to the androidx composable rather than recursing into itself.
 */
fun NavGraphBuilder.composable(
    route: String,
    arguments: List<NamedNavArgument> = emptyList(),
    deepLinks: List<NavDeepLink> = emptyList(),
    transition: NavGraphTransition = NavGraphTransitionDefaults.none,
    content: @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit
) = composable(
    route = route,
    arguments = arguments,
    deepLinks = deepLinks,
    enterTransition = transition.enterTransition,
    exitTransition = transition.exitTransition,
    popEnterTransition = transition.popEnterTransition,
    popExitTransition = transition.popExitTransition,
    content = content
)

/**
 * Same unpacking for a nested graph, whose child destinations are added by builder.
 */
fun NavGraphBuilder.navigation(
    startDestination: String,
    route: String,
    arguments: List<NamedNavArgument> = emptyList(),
    deepLinks: List<NavDeepLink> = emptyList(),
    transition: NavGraphTransition = NavGraphTransitionDefaults.none,
    builder: NavGraphBuilder.() -> Unit
) = navigation(
    startDestination = startDestination,
    route = route,
    arguments = arguments,
    deepLinks = deepLinks,
    enterTransition = transition.enterTransition,
    exitTransition = transition.exitTransition,
    popEnterTransition = transition.popEnterTransition,
    popExitTransition = transition.popExitTransition,
    builder = builder
)
