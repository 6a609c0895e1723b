package unnamed

import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.HomeSetupNavigator
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.devicesetup.common.search.SearchDeviceScreen

internal class DeviceSetupIntroContent(
    private val navController: NavController,
    private val navigator: HomeSetupNavigator?,
) {
    @Composable
    fun Content() {
        val flow = LocalHomeSetupFlow.current
        val isDiffuser = flow is HomeSetupFlow.DiffuserReset
        // Any other flow counts as not a factory reset.
        val isFactoryReset =
            if (isDiffuser) (flow as HomeSetupFlow.DiffuserReset).factoryReset else false

        SearchDeviceScreen(
            onBackButtonClicked = {
                dismissFlow(flow, navigator)
            },
            onConnectingToDevice = {
                navigateToConnectRoute(navController)
            },
            onTryAgain = {
                navigateAfterSetup(isDiffuser, isFactoryReset, navController)
            },
        )
    }

    private fun navigateAfterSetup(
        isDiffuser: Boolean,
        isFactoryReset: Boolean,
        navController: NavController,
    ) {
        // Only a diffuser reset that did not start as a factory reset goes back to the reset steps. Every
        // other case opens the search again in place of this one (a new search starts with it).
        if (isDiffuser && !isFactoryReset) {
            navController.navigate(ResetDiffuserRoute.route)
        } else {
            navController.currentDestination?.route?.let { route ->
                navController.navigate(route) { popUpTo(route) { inclusive = true } }
            }
        }
    }

    private fun navigateToConnectRoute(navController: NavController) {
        navController.navigate(ConnectRoute.route)
    }

    /**
     * Back on the search leaves the set-up the flow belongs to; with a null navigator nothing happens.
     */
    private fun dismissFlow(flow: HomeSetupFlow, navigator: HomeSetupNavigator?) {
        when (flow) {
            is HomeSetupFlow.DiffuserReset -> navigator?.leaveReset(false)
            is HomeSetupFlow.ChangeWifi -> navigator?.leaveChangeWifi()
            else -> navigator?.leaveOnboarding()
        }
    }
}
