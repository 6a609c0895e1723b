/*
 * Connects NavControllerWrapper to composition. rememberNavControllerWrapper builds or restores a
 * wrapper around a remembered NavHostController. It runs an effect that hands each pending command
 * to the caller's callback and then clears it. The NavHost overload feeds the wrapper's controller
 * and current transition lambdas into the library NavHost.
 */
package com.daldevio.designsystem.utility

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController

@Composable
fun rememberNavControllerWrapper(
    onNavigationCommand: (NavigationCommand, NavController) -> Unit
): NavControllerWrapper {
    return rememberNavController().let { navHostController ->
        rememberSaveable(navHostController, saver = NavControllerWrapper.Saver(navHostController)) {
            NavControllerWrapper(navHostController)
        }.also { wrapper ->
            /* check using navigation command first, have the wrapper data to be used to
               invoke the onNavigationCommand and process it as suspending data. */
            val updatedOnNavigationCommand by rememberUpdatedState(onNavigationCommand)
            // Restarts whenever the pending command changes. invoke returns Unit, which is
            // non-null, so the command is cleared after every callback; clearing sets the key to
            // null, and the relaunched effect then does nothing.
            LaunchedEffect(wrapper.navigationCommand) {
                wrapper.navigationCommand
                    ?.let { updatedOnNavigationCommand.invoke(it, navHostController) }
                    ?.also {
                        // make the navigation command state as null so dont resend
                        wrapper.navigationCommandProcessed()
                    }
            }
            return wrapper
        }
    }
}

@Composable
fun NavHost(
    navControllerWrapper: NavControllerWrapper,
    startDestination: String,
    modifier: Modifier = Modifier,
    contentAlignment: Alignment = Alignment.TopStart,
    route: String? = null,
    builder: NavGraphBuilder.() -> Unit
) {
    // Reading navTransition here ties this host to the wrapper state, so a changed transition
    // recomposes it with the new lambdas.
    NavHost(
        navController = navControllerWrapper.controller,
        startDestination = startDestination,
        modifier = modifier,
        contentAlignment = contentAlignment,
        route = route,
        enterTransition = navControllerWrapper.navTransition.enterTransition,
        exitTransition = navControllerWrapper.navTransition.exitTransition,
        popEnterTransition = navControllerWrapper.navTransition.popEnterTransition,
        popExitTransition = navControllerWrapper.navTransition.popExitTransition,
        builder = builder
    )
}
