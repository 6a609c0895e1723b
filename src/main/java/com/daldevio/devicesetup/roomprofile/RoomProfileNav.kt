package com.daldevio.devicesetup.roomprofile

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import com.daldevio.designsystem.utility.NavGraphTransitionDefaults
import com.daldevio.designsystem.utility.composable
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Registers RoomProfileDestination (the Wi-Fi step and the diffuser list open it) with the room-profile screen.
 * The name and room-type steps have no registered destinations yet, so their taps stay on this screen.
 */
fun NavGraphBuilder.roomProfile(navController: NavController) {
    composable(
        route = RoomProfileDestination.route,
        arguments = RoomProfileDestination.arguments,
        transition = NavGraphTransitionDefaults.slideHorizontal,
    ) { backStackEntry ->
        val args = RoomProfileDestination.parseArgs(backStackEntry) ?: RoomProfileDestination.RoomProfileArgs()
        RoomProfileScreen(
            diffuserName = args.diffuserName,
            roomName = args.roomName,
            onBackButtonClicked = { navController.popBackStack() },
            onDiffuserNameClicked = {},
            onRoomTypeClicked = { _, _ -> },
            // parametersOf is positional: the view model takes id, type, name, room name in this order.
            viewModel = koinViewModel { parametersOf(args.diffuserId, args.diffuserType, args.diffuserName, args.roomName) },
        )
    }
}
