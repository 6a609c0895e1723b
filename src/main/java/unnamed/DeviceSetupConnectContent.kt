package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import com.daldevio.homeonboarding.homesetup.LocalSetupFlow
import com.daldevio.homeonboarding.homesetup.SetupFlow
import org.koin.androidx.compose.koinViewModel

internal class DeviceSetupConnectContent(
    private val navController: NavController,
    private val callbacks: SetupFlowCallbacks?,
) {
    @Composable
    fun Content(
        backStackEntry: NavBackStackEntry,
    ) {
        val flow = LocalSetupFlow.current
        // The view model is scoped to the back stack entry resolved for this destination.
        val currentBackStack = remember(backStackEntry) { navController.currentBackStackEntry!! }
        // The !! above throws when the controller has no current entry. remember reads the entry
        // again only when backStackEntry changes.
        val viewModel: ConnectingToDeviceViewModel = koinViewModel(viewModelStoreOwner = currentBackStack)

        ConnectingToDeviceScreen(
            onConnectionSuccessful = { device ->
                onDeviceConnected(navController, device)
            },
            onError = {
                handleConnectionState(flow, navController)
            },
            onDismiss = { navController.popBackStack() },
            backNavigation = { handleBackStatus(flow, callbacks, navController) },
            viewModel = viewModel,
        )
    }

    /**
     * Passes the device's MAC address, name and both DTO versions to network selection, in the
     * order Args declares them.
     */
    private fun onDeviceConnected(
        navController: NavController,
        device: ConnectedDevice,
    ) {
        val name = device.name
        val macAddress = device.macAddress
        val defaultDtoVersion = device.defaultDtoVersion
        val actualDtoVersion = device.actualDtoVersion
        val args =
            SelectNetworkDestination.Args(macAddress, name, defaultDtoVersion, actualDtoVersion)
        navController.navigate(SelectNetworkDestination.Args.route(args))
    }

    /**
     * On error, an initial factory reset or any flow other than diffuser reset or Wi-Fi change
     * pops to the setup root. Other diffuser resets open the reset route, and Wi-Fi change pops to
     * its own route. Each pop keeps its target.
     */
    private fun handleConnectionState(
        flow: SetupFlow,
        navController: NavController,
    ) {
        if (flow is SetupFlow.DiffuserReset) {
            val isFactoryReset = flow.isInitialFactoryReset

            if (isFactoryReset) {
                navController.popBackStack(SetupRootRoute.route(), false)
            } else {
                navController.navigate(DiffuserResetRoute.toRoute())
            }
        } else if (flow is SetupFlow.ChangeWifi) {
            navController.popBackStack(ChangeWifiRoute.route(), false)
        } else {
            navController.popBackStack(SetupRootRoute.route(), false)
        }
    }

    /**
     * Onboarding flows close and diffuser reset exits with true, all through callbacks, which are
     * no-ops when null. Wi-Fi change only pops the back stack.
     */
    private fun handleBackStatus(
        flow: SetupFlow,
        callbacks: SetupFlowCallbacks?,
        navController: NavController,
    ) {
        when (flow) {
            is SetupFlow.Onboarding -> callbacks?.closeFlow()
            is SetupFlow.AutoOnboarding -> callbacks?.closeFlow()
            is SetupFlow.DiffuserReset -> callbacks?.exitFlow(true)
            is SetupFlow.ChangeWifi -> navController.popBackStack(ChangeWifiRoute.route(), false)
        }
    }
}
