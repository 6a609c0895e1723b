/*
 * Registers the diffuser settings screens as a nested navigation graph and connects each screen's
 * callbacks to the NavController. diffuserSettings opens a graph at DiffuserHomeDestination.route
 * whose start is the landing route, and addDiffuserSettingsDestinations fills it with five
 * destinations: landing, name, LED brightness, motion detection and info. Every destination
 * re-provides the caller's ViewModelStoreOwner, so the screens look up view models against that
 * one owner instead of the owner the destination would otherwise supply. The landing screen turns
 * a selected row into a sub-route, and the name, LED and motion screens also get a controller
 * found through the user session by the current diffuser id.
 */
package unnamed

import androidx.compose.runtime.CompositionLocalProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import com.daldevio.cardiffusercontrol.CarConnectionsManager
import com.daldevio.cardiffusercontrol.diffusersettings.DiffuserInfoScreen
import com.daldevio.cardiffusercontrol.diffusersettings.DiffuserLedSettingsScreen
import com.daldevio.cardiffusercontrol.diffusersettings.DiffuserMotionDetectionSettingsScreen
import com.daldevio.cardiffusercontrol.diffusersettings.DiffuserNameScreen
import com.daldevio.cardiffusercontrol.diffusersettings.DiffuserSettingsItemType
import com.daldevio.cardiffusercontrol.diffusersettings.DiffuserSettingsLandingScreen
import com.daldevio.cardiffusercontrol.utility.CarDiffuserControlNavigator
import com.daldevio.designsystem.utility.NavGraphTransitionDefaults
import com.daldevio.designsystem.utility.composable
import com.daldevio.designsystem.utility.navigation
import com.daldevio.usersession.UserSessionScope

/**
 * Diffuser-settings navigation graph.
 *
 * Owns landing → name / led / motion / info navigation.
 */
fun NavGraphBuilder.diffuserSettings(
    navController: NavController,
    navigator: CarDiffuserControlNavigator?,
    viewModelStoreOwner: ViewModelStoreOwner,
) {
    // Nested graph, so navigating to DiffuserHomeDestination.route opens the landing screen.
    navigation(
        route = DiffuserHomeDestination.route,
        startDestination = DiffuserHomeDestination.SubDestinations.DiffuserSettingsLanding.route,
        transition = NavGraphTransitionDefaults.slideHorizontal,
    ) {
        // The start destination above must be one of the routes added here, or the graph has no
        // landing screen to open.
        addDiffuserSettingsDestinations(viewModelStoreOwner, navigator, navController)
    }
}

/**
 * Public on its own, so the same five destinations can also be added to a graph other than the
 * nested one above.
 */
fun NavGraphBuilder.addDiffuserSettingsDestinations(
    viewModelStoreOwner: ViewModelStoreOwner,
    navigator: CarDiffuserControlNavigator?,
    navController: NavController,
) {
    composable(
        route = DiffuserHomeDestination.SubDestinations.DiffuserSettingsLanding.route,
        transition = NavGraphTransitionDefaults.slideHorizontal,
    ) {
        // Without this provider the screens' default view model lookups would resolve against
        // whatever owner the destination scope supplies, not the owner passed in.
        CompositionLocalProvider(
            LocalViewModelStoreOwner provides viewModelStoreOwner,
        ) {
            // When navigator is null, a successful forget calls nothing and the landing screen
            // stays shown.
            DiffuserSettingsLandingScreen(
                // A forgotten diffuser has no control screen to return to.
                onForgetDiffuserSuccessful = { navigator?.leaveCarDiffuserControl() },
                onDiffuserDetailItemSelected = { type ->
                    when (type) {
                        // navigate is called without options, so each selection pushes a new entry
                        // above the landing screen, and popping it returns here.
                        DiffuserSettingsItemType.DIFFUSER_NAME ->
                            navController.navigate(DiffuserHomeDestination.SubDestinations.DiffuserName.route)
                        DiffuserSettingsItemType.LED_BRIGHTNESS ->
                            navController.navigate(DiffuserHomeDestination.SubDestinations.LedBrightness.route)
                        DiffuserSettingsItemType.MOTION_DETECTION ->
                            navController.navigate(DiffuserHomeDestination.SubDestinations.MotionDetection.route)
                        // Two different rows lead to the same info screen, for example a tap on
                        // the firmware version row opens DiffuserInfo just as the info row does.
                        DiffuserSettingsItemType.DIFFUSER_INFO, DiffuserSettingsItemType.FIRMWARE_VERSION ->
                            navController.navigate(DiffuserHomeDestination.SubDestinations.DiffuserInfo.route)
                        // The landing screen runs the forget flow in its own sheet.
                        DiffuserSettingsItemType.FORGET_DIFFUSER -> Unit
                    }
                },
                onBackButtonClicked = { navController.popBackStack() },
            )
        }
    }

    composable(
        route = DiffuserHomeDestination.SubDestinations.DiffuserName.route,
        transition = NavGraphTransitionDefaults.slideHorizontal,
    ) {
        CompositionLocalProvider(
            LocalViewModelStoreOwner provides viewModelStoreOwner,
        ) {
            // The controller is looked up while this destination composes, keyed by the diffuserId
            // read from LocalCarControlFlow at that moment.
            DiffuserNameScreen(onBackButtonClicked = { navController.popBackStack() }, carDiffuserController = currentCarDiffuserController())
        }
    }

    composable(
        route = DiffuserHomeDestination.SubDestinations.LedBrightness.route,
        transition = NavGraphTransitionDefaults.slideHorizontal,
    ) {
        CompositionLocalProvider(
            LocalViewModelStoreOwner provides viewModelStoreOwner,
        ) {
            // Gets the same lookup as the name screen, so both screens are handed whatever
            // controller the session returns for the current diffuserId.
            DiffuserLedSettingsScreen(
                onBackButtonClicked = { navController.popBackStack() },
                carDiffuserController = currentCarDiffuserController(),
            )
        }
    }

    composable(
        route = DiffuserHomeDestination.SubDestinations.MotionDetection.route,
        transition = NavGraphTransitionDefaults.slideHorizontal,
    ) {
        CompositionLocalProvider(
            LocalViewModelStoreOwner provides viewModelStoreOwner,
        ) {
            // Same controller lookup as the LED screen, so motion settings act on the diffuser
            // picked by LocalCarControlFlow.
            DiffuserMotionDetectionSettingsScreen(
                onBackButtonClicked = { navController.popBackStack() },
                carDiffuserController = currentCarDiffuserController(),
            )
        }
    }

    composable(
        route = DiffuserHomeDestination.SubDestinations.DiffuserInfo.route,
        transition = NavGraphTransitionDefaults.slideHorizontal,
    ) {
        CompositionLocalProvider(
            LocalViewModelStoreOwner provides viewModelStoreOwner,
        ) {
            // Unlike the name, LED and motion screens, the info screen is given no controller by
            // this graph.
            DiffuserInfoScreen(
                onBackButtonClicked = { navController.popBackStack() },
                // Handed on as shouldAutoStartUpdate: the settings rows start no update (control's
                // "Update now" sets the controller's start-firmware-update flag instead).
                connectedToBLEDevice = false,
            )
        }
    }
}

/**
 * The controller of the diffuser in the current LocalCarControlFlow, from the user session scope.
 */
@androidx.compose.runtime.Composable
private fun currentCarDiffuserController() =
    UserSessionScope.getOrCreateScope().get<CarConnectionsManager>()
        .getOrCreateCarConnectionManager(LocalCarControlFlow.current.diffuserId)
