/*
 * Runs the away-mode flow for one diffuser inside a scaffold, with a nested navigation graph that
 * holds a settings destination and a location-setup destination. Both destinations send
 * NavigationCommand values through the nav controller wrapper. The wrapper's callback passes each
 * command to handleNavigationCommand, which turns it into a navigate or pop call on the
 * NavController. The AwayModeViewModel supplies the snackbar messages shown over the whole flow
 * and is also handed to the location-setup screen. A back command that finds nothing to pop falls
 * through to onBackClick.
 */
package unnamed

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import org.koin.androidx.compose.koinViewModel

@Composable
fun AwayModeScreenNew(
    diffuserId: String,
    diffuserModel: DiffuserModel,
    onBackClick: () -> Unit,
    viewModel: AwayModeViewModel = koinViewModel(),
) {
    // Remembered so the same host state lasts across recompositions, since the effect below is
    // keyed on it.
    val snackbarHostState = remember { SnackbarHostState() }
    // Holds the pending snackbar message or null, collected only while the lifecycle is at least
    // STARTED.
    val state = viewModel.snackbar.collectAsStateWithLifecycle()
    // Each command goes to handleNavigationCommand together with the controller and onBackClick,
    // which is used when the flow's own back stack is empty.
    val navController = rememberNavControllerWrapper { navCommand, navController ->
        handleNavigationCommand(navCommand, navController, onBackClick)
    }

    // Restarts whenever the snackbar state changes, so a new message cancels the coroutine still
    // waiting on the old one. showSnackbar suspends until the snackbar is dismissed or times out.
    LaunchedEffect(snackbarHostState, state.value) {
        state.value?.let { uiState ->
            snackbarHostState.showSnackbar(
                message = uiState.message,
                duration = uiState.duration,
            )
            // Reached only after showSnackbar returns. Resetting the state lets an equal message
            // trigger the effect again later.
            viewModel.dismissSnackbar()
        }
    }

    Scaffold(
        snackbarHost = {
            SnackbarHost(hostState = snackbarHostState) {
                AwayModeSnackbar(it)
            }
        },
        containerColor = colorResource(R.color.white),
    ) { paddingValues ->
        NavHostWrapper(
            navHostController = navController,
            startDestination = AwayModeSettingsRoute.route,
            modifier = Modifier.padding(paddingValues),
            route = AwayModeGraph.route,
        ) {
            // The start destination of the graph, registered with the same diffuser and command
            // sink as location setup.
            awayModeSettings(
                diffuserId = diffuserId,
                diffuserModel = diffuserModel,
                onNavCommand = navController::setNavigationCommand,
            )
            // Receives the screen-level viewModel, so location setup posts to the same snackbar
            // state this scaffold shows.
            locationSetup(
                diffuserId = diffuserId,
                diffuserModel = diffuserModel,
                onNavCommand = navController::setNavigationCommand,
                viewModel = viewModel,
            )
        }
    }
}

private fun NavGraphBuilder.awayModeSettings(
    diffuserId: String,
    diffuserModel: DiffuserModel,
    onNavCommand: (NavigationCommand) -> Unit,
) {
    composable(
        route = AwayModeSettingsRoute.route,
        arguments = AwayModeSettingsRoute.arguments,
    ) { navBackStackEntry ->
        val callArgs = AwayModeSettingsRoute.parseArgs(navBackStackEntry)

        // Each callback turns a user action into ToLocationSetup. The flow type separates first
        // setup, location change and range adjustment, and only range adjustment carries the
        // current location.
        AwayModeSettingsScreen(
            diffuserId = diffuserId,
            diffuserModel = diffuserModel,
            callArgs = callArgs,
            onSetupLocation = {
                onNavCommand(
                    AwayModeCommand.ToLocationSetup(
                        locationSetupAction = AwayModeLocationSetupAction(
                            awayModeLocationFlowType = AwayModeLocationFlowType.SETUP_LOCATION,
                        ),
                    ),
                )
            },
            onChangeLocation = {
                onNavCommand(
                    AwayModeCommand.ToLocationSetup(
                        locationSetupAction = AwayModeLocationSetupAction(
                            awayModeLocationFlowType = AwayModeLocationFlowType.CHANGE_LOCATION,
                            isUserAtDiffuserSite = it,
                        ),
                    ),
                )
            },
            onAdjustRange = { isUserAtDiffuserSite, location ->
                onNavCommand(
                    AwayModeCommand.ToLocationSetup(
                        locationSetupAction = AwayModeLocationSetupAction(
                            awayModeLocationFlowType = AwayModeLocationFlowType.ADJUST_RANGE,
                            isUserAtDiffuserSite = isUserAtDiffuserSite,
                            diffuserLocation = location,
                        ),
                    ),
                )
            },
            onClose = { onNavCommand(NavigationCommands.Back) },
        )
    }
}

private fun NavGraphBuilder.locationSetup(
    diffuserId: String,
    diffuserModel: DiffuserModel,
    onNavCommand: (NavigationCommand) -> Unit,
    viewModel: AwayModeViewModel,
) {
    composable(
        route = LocationSetupDestination.route,
        arguments = LocationSetupDestination.arguments,
    ) { navBackStackEntry ->
        val setupArgs = LocationSetupDestination.parseArgs(navBackStackEntry)

        // onBackToSettings returns a new location and active flag to settings, while onClose
        // returns without any result.
        AwayModeLocationSetupScreen(
            diffuserId = diffuserId,
            diffuserModel = diffuserModel,
            locationSetupAction = setupArgs.locationSetupAction,
            onBackToSettings = { newDiffuserLocation, isAwayModeActive ->
                onNavCommand(
                    AwayModeCommand.ToUpdatedSettings(
                        newLocation = newDiffuserLocation,
                        isAwayModeActive = isAwayModeActive,
                    ),
                )
            },
            onClose = {
                onNavCommand(AwayModeCommand.BackToSettings)
            },
            viewModel = viewModel,
        )
    }
}

private fun handleNavigationCommand(
    navCommand: NavigationCommand,
    navController: NavController,
    onBackClick: () -> Unit,
) {
    // Only AwayModeCommand subtypes and NavigationCommands.Back are handled, and any other command
    // falls through with no effect.
    when (navCommand) {
        is AwayModeCommand -> when (navCommand) {
            is AwayModeCommand.ToLocationSetup -> {
                // The setup action is packed into the route string, and the destination reads it
                // back with parseArgs.
                val navArgs = LocationSetupArgs(
                    locationSetupAction = navCommand.locationSetupAction,
                )
                navController.navigate(
                    route = LocationSetupDestination.buildRoute(navArgs),
                )
            }

            // Both commands rebuild the settings entry, and only ToUpdatedSettings carries a
            // result.
            AwayModeCommand.BackToSettings,
            is AwayModeCommand.ToUpdatedSettings,
            -> {
                val (newDiffuserLocation, isAwayModeActive) = if (navCommand is AwayModeCommand.ToUpdatedSettings) {
                    navCommand.newLocation to navCommand.isAwayModeActive
                } else {
                    // Example: a plain close yields a null location and isAwayModeActive false, so
                    // settings receives no update.
                    null to false
                }
                val navArgs = AwayModeSettingsArgs(
                    newDiffuserLocation = newDiffuserLocation,
                    isAwayModeActive = isAwayModeActive,
                )
                // Pushes a fresh settings entry with the new arguments. Popping up to and
                // including the old settings route first means a stack of settings and location
                // setup ends as a single settings entry, so back does not return to stale
                // settings.
                navController.navigate(
                    route = AwayModeSettingsRoute.buildRoute(navArgs),
                ) {
                    // Drop the previous settings entry and everything above it
                    popUpTo(AwayModeSettingsRoute.route) {
                        inclusive = true
                    }
                }
            }
        }

        is NavigationCommands.Back -> if (!navController.popBackStack()) {
            // Nothing left to pop inside the flow, so leave it
            onBackClick.invoke()
        }
    }
}
