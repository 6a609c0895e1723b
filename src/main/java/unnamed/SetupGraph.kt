package unnamed

import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import com.daldevio.designsystem.utility.composable
import com.daldevio.devicesetup.selectroom.SelectRoomV4Screen
import com.daldevio.devicesetup.selectroom.SelectRoomV4ViewModel
import com.daldevio.devicesetup.selectroom.navigation.SelectRoomV4Destination

/**
 * The room name step the diffuser settings open (navigateToDiffuserDetail); the view model is the
 * host fragment's, loaded with the route's diffuser and name.
 */
fun NavGraphBuilder.addSetupGraph(navController: NavController, viewModel: SelectRoomV4ViewModel) {
    composable(
        route = SelectRoomV4Destination.route,
        arguments = SelectRoomV4Destination.arguments,
        transition = NavTransitions.graphSlideRightTransitions,
    ) { backStackEntry ->
        val args = SelectRoomV4Destination.parseArgs(backStackEntry)
        LaunchedEffect(args) {
            viewModel.initViewModel(args.diffuserId, args.roomNameData)
        }
        SelectRoomV4Screen(onExitScreen = { navController.popBackStack() }, viewModel = viewModel)
    }
}
