package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.HomeSetupNavigator
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.devicesetup.common.pairing.ConnectDeviceViewModel
import com.daldevio.homeonboarding.homesetup.devicesetup.common.pairing.ConnectedDevice
import com.daldevio.homeonboarding.homesetup.devicesetup.common.pairing.ConnectingToDeviceScreen
import com.daldevio.homeonboarding.homesetup.selectnetwork.navigation.AwayModeLocationSetupState
import org.koin.androidx.compose.koinViewModel

internal class DeviceSetupConnectContent(
    private val navController: NavController,
    private val navigator: HomeSetupNavigator?,
) {
    @Composable
    fun Content(
        backStackEntry: NavBackStackEntry,
    ) {
        val flow = LocalHomeSetupFlow.current
        // The view model is the search screen's (the entry below this one), which found the diffuser and is connecting
        // to it. remember reads the entry again only when backStackEntry changes.
        val searchBackStack = remember(backStackEntry) { navController.previousBackStackEntry!! }
        val viewModel: ConnectDeviceViewModel = koinViewModel(viewModelStoreOwner = searchBackStack)

        ConnectingToDeviceScreen(
            onContinueButtonClicked = { device ->
                onDeviceConnected(navController, device)
            },
            onBackButtonClicked = {
                handleConnectionState(flow, navController)
            },
            onSelectDifferentDiffuserClicked = { navController.popBackStack() },
            onLeaveOnboarding = { handleBackStatus(flow, navigator) },
            connectDeviceViewModel = viewModel,
        )
    }

    /**
     * Passes the device's BLE address, id and both versions to network selection, in the order LocationRangeState
     * declares them.
     */
    private fun onDeviceConnected(
        navController: NavController,
        device: ConnectedDevice,
    ) {
        val args = AwayModeLocationSetupState.LocationRangeState(
            device.deviceBleMacAddress, device.deviceId, device.fwVersion, device.hwVersion
        )
        navController.navigate(AwayModeLocationSetupState.buildRoute(args))
    }

    /**
     * Back from the connection: a diffuser reset that did not start as a factory reset opens the reset steps; every
     * other flow goes back to the search it came from.
     */
    private fun handleConnectionState(
        flow: HomeSetupFlow,
        navController: NavController,
    ) {
        if (flow is HomeSetupFlow.DiffuserReset && !flow.factoryReset) {
            navController.navigate(ResetDiffuserRoute.route)
        } else {
            navController.popBackStack()
        }
    }

    /**
     * Leaving: onboarding flows leave the onboarding and a diffuser reset leaves as unclaimed (true), all through the
     * navigator, which is a no-op when null; a Wi-Fi change leaves the Wi-Fi change.
     */
    private fun handleBackStatus(
        flow: HomeSetupFlow,
        navigator: HomeSetupNavigator?,
    ) {
        when (flow) {
            is HomeSetupFlow.DiffuserReset -> navigator?.leaveReset(true)
            is HomeSetupFlow.ChangeWifi -> navigator?.leaveChangeWifi()
            else -> navigator?.leaveOnboarding()
        }
    }
}
