/*
 * Hosts the away-mode flow: a scaffold with a snackbar host that wraps a nested navigation graph
 * holding a settings destination and a location-setup destination. Screens do not navigate
 * themselves; they dispatch NavigationCommand values through the wrapper, which passes each one
 * with its NavController to handleNavigationCommand. Both destinations receive the same
 * AwayModeSnackbarViewModel, so a message posted from either screen is shown by the one snackbar
 * host here. Location setup returns to settings by opening a new settings entry that replaces the
 * old one and carries the new location and away-mode flag as route arguments.
 */
package com.daldevio.awaymode

import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.res.colorResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.daldevio.awaymode.locationsetup.AwayModeLocationSetupAction
import com.daldevio.awaymode.locationsetup.AwayModeLocationSetupActionType
import com.daldevio.awaymode.locationsetup.AwayModeLocationSetupScreen
import com.daldevio.awaymode.navigation.AwayModeNavigationCommand
import com.daldevio.awaymode.navigation.AwayModeSettingsDestination
import com.daldevio.awaymode.settings.AwayModeSettingsScreen
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.utility.NavHost
import com.daldevio.designsystem.utility.NavigationCommand
import com.daldevio.designsystem.utility.SystemNavigationCommand
import com.daldevio.designsystem.utility.composable
import com.daldevio.designsystem.utility.rememberNavControllerWrapper
import org.koin.compose.viewmodel.koinViewModel
import com.daldevio.base.R
import androidx.navigation.NavGraphBuilder

@Composable
fun AwayModeScreen(
    diffuserId: String,
    diffuserModel: DiffuserModel,
    onBackClick: () -> Unit,
    viewModel: AwayModeSnackbarViewModel = koinViewModel()
) {
    // The wrapper hands each dispatched command to this lambda with the controller; onBackClick is
    // captured so the flow can be left when nothing remains to pop.
    val wrapper = rememberNavControllerWrapper { command, controller ->
        handleNavigationCommand(command, controller, onBackClick)
    }

    val snackbarUiState by viewModel.snackbarState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on the host state and the current message, so a new message restarts the effect.
    // showSnackbar suspends until the snackbar is dismissed or times out, and only then is
    // clearMessage called. If the message changes first, the running coroutine is cancelled before
    // it reaches clearMessage.
    LaunchedEffect(snackbarHostState, snackbarUiState) {
        // A null state means there is nothing to show, so the effect does nothing.
        snackbarUiState?.let { state ->
            snackbarHostState.showSnackbar(
                message = state.message,
                duration = state.duration
            )
            viewModel.clearMessage()
        }
    }

    // The content lambda ignores the inner padding, and the bottom bar is left empty.
    Scaffold(
        containerColor = colorResource(id = R.color.white),
        bottomBar = {},
        snackbarHost = {
            SnackbarHost(
                hostState = snackbarHostState,
                snackbar = { snackbarData -> Snackbar(snackbarData = snackbarData) }
            )
        }
    ) { _ ->
        NavHost(
            navControllerWrapper = wrapper,
            startDestination = AwayModeSettingsDestination.SubDestinations.Settings.route,
            route = AwayModeSettingsDestination.route,
            builder = {
                awayModeSettings(
                    diffuserId = diffuserId,
                    diffuserModel = diffuserModel,
                    dispatch = wrapper::setNavigationCommand,
                    viewModel = viewModel
                )
                locationSetup(
                    diffuserId = diffuserId,
                    diffuserModel = diffuserModel,
                    dispatch = wrapper::setNavigationCommand,
                    viewModel = viewModel
                )
            }
        )
    }
}

/**
 * Turns a dispatched command into a NavController operation. System back pops one entry,
 * ToLocationSetup pushes the setup screen, and both commands that return to settings rebuild the
 * settings entry.
 */
private fun handleNavigationCommand(
    navigationCommand: NavigationCommand,
    navController: NavController,
    onBackClick: () -> Unit
) {
    when (navigationCommand) {
        is SystemNavigationCommand.NavigateBack -> {
            navController.apply {
                // popBackStack returns false when no entry was popped, and only then does the
                // caller's onBackClick run.
                if (!popBackStack()) {
                    // Nothing left to pop, so the caller handles going back
                    onBackClick()
                }
            }
        }

        is AwayModeNavigationCommand -> {
            when (navigationCommand) {
                is AwayModeNavigationCommand.ToLocationSetup -> {
                    // The setup action is encoded into the LocationSetup route, and locationSetup
                    // parses it back out of the back-stack entry.
                    navController.navigate(
                        route = AwayModeSettingsDestination.SubDestinations.LocationSetup.getDestination(
                            args = AwayModeSettingsDestination.SubDestinations.LocationSetup.AwayModeLocationSetupArgs(
                                locationSetupAction = navigationCommand.action
                            )
                        )
                    )
                }

                // BackToSettings carries no data, so both commands share one branch and differ
                // only in the arguments built below.
                AwayModeNavigationCommand.BackToSettings,
                is AwayModeNavigationCommand.ToUpdatedSettings -> {
                    // For example, ToUpdatedSettings(newLocation = L, isAwayModeActive = true)
                    // yields (L, true), while BackToSettings yields (null, false).
                    val (newLocation, goToAwayMode) = when (navigationCommand) {
                        is AwayModeNavigationCommand.ToUpdatedSettings ->
                            navigationCommand.newLocation to navigationCommand.isAwayModeActive

                        else -> null to false
                    }
                    navController.navigate(
                        route = AwayModeSettingsDestination.SubDestinations.Settings.getDestination(
                            args = AwayModeSettingsDestination.SubDestinations.Settings.AwayModeSettingsArgs(
                                diffuserLocation = newLocation,
                                isAwayModeActive = goToAwayMode
                            )
                        )
                    ) {
                        // Popping inclusively up to the settings route removes the old settings
                        // entry and the setup screen above it. This leaves one settings entry with
                        // the new arguments instead of a stack of copies.
                        popUpTo(AwayModeSettingsDestination.SubDestinations.Settings.route) {
                            inclusive = true
                        }
                    }
                }
            }
        }
    }
}

/**
 * Registers the settings destination. Each of its click callbacks becomes a ToLocationSetup
 * command whose action type names the request. SETUP_LOCATION sends only the type, CHANGE_LOCATION
 * adds the away-mode flag, and ADJUST_RANGE adds both the flag and the current location.
 */
private fun NavGraphBuilder.awayModeSettings(
    diffuserId: String,
    diffuserModel: DiffuserModel,
    dispatch: (NavigationCommand) -> Unit,
    viewModel: AwayModeSnackbarViewModel
) {
    val destination = AwayModeSettingsDestination.SubDestinations.Settings
    composable(
        route = destination.route,
        arguments = destination.arguments
    ) { backStackEntry ->
        val arguments = destination.parseArgs(backStackEntry)
        // deeplinkArgs come from this entry's route. After an update they hold the location and
        // flag built in handleNavigationCommand; on a plain return they hold null and false.
        AwayModeSettingsScreen(
            diffuserId = diffuserId,
            diffuserModel = diffuserModel,
            deeplinkArgs = arguments,
            onSetupLocationClick = {
                dispatch(
                    AwayModeNavigationCommand.ToLocationSetup(
                        action = AwayModeLocationSetupAction(
                            actionType = AwayModeLocationSetupActionType.SETUP_LOCATION
                        )
                    )
                )
            },
            onChangeLocationClick = { goToAwayMode ->
                dispatch(
                    AwayModeNavigationCommand.ToLocationSetup(
                        action = AwayModeLocationSetupAction(
                            actionType = AwayModeLocationSetupActionType.CHANGE_LOCATION,
                            activateAwayMode = goToAwayMode
                        )
                    )
                )
            },
            onAdjustLocationRangeClick = { goToAwayMode, location ->
                dispatch(
                    AwayModeNavigationCommand.ToLocationSetup(
                        action = AwayModeLocationSetupAction(
                            actionType = AwayModeLocationSetupActionType.ADJUST_RANGE,
                            activateAwayMode = goToAwayMode,
                            currentLocation = location
                        )
                    )
                )
            },
            onBackClick = { dispatch(SystemNavigationCommand.NavigateBack) },
            snackbarViewModel = viewModel
        )
    }
}

/**
 * Registers the location-setup destination, which reads its action from the route arguments. A
 * finished update dispatches ToUpdatedSettings and closing dispatches BackToSettings, and
 * handleNavigationCommand treats both by replacing the settings entry.
 */
private fun NavGraphBuilder.locationSetup(
    diffuserId: String,
    diffuserModel: DiffuserModel,
    dispatch: (NavigationCommand) -> Unit,
    viewModel: AwayModeSnackbarViewModel
) {
    val destination = AwayModeSettingsDestination.SubDestinations.LocationSetup
    composable(
        route = destination.route,
        arguments = destination.arguments
    ) { backStackEntry ->
        val action =
            destination.parseArgs(backStackEntry = backStackEntry).locationSetupAction
        // The setup screen shares the same snackbar view model, so its messages appear in this
        // scaffold's host.
        AwayModeLocationSetupScreen(
            diffuserId = diffuserId,
            diffuserModel = diffuserModel,
            locationSetupAction = action,
            onLocationUpdated = { newLocation, goToAwayMode ->
                dispatch(
                    AwayModeNavigationCommand.ToUpdatedSettings(
                        newLocation = newLocation,
                        isAwayModeActive = goToAwayMode
                    )
                )
            },
            onCloseClick = {
                dispatch(AwayModeNavigationCommand.BackToSettings)
            },
            snackbarViewModel = viewModel
        )
    }
}
