package unnamed

import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import com.daldevio.homeonboarding.homesetup.LocalSetupFlow
import com.daldevio.homeonboarding.homesetup.SetupFlow
import com.daldevio.homeonboarding.homesetup.isDiffuserReset

internal class DeviceSetupIntroContent(
    private val navController: NavController,
    private val callbacks: SetupFlowCallbacks?,
) {
    @Composable
    fun Content() {
        val flow = LocalSetupFlow.current
        val isDiffuser = flow.isDiffuserReset
        // The cast relies on isDiffuserReset being true only for SetupFlow.DiffuserReset. Any
        // other flow counts as not a factory reset.
        val isFactoryReset =
            if (isDiffuser) (flow as SetupFlow.DiffuserReset).isInitialFactoryReset else false

        searchDeviceScreen(
            navigateAfterSetup = {
                navigateAfterSetup(isDiffuser, isFactoryReset, navController)
            },
            navigateToConnectRoute = {
                navigateToConnectRoute(navController)
            },
            navigateToPairing = {
                navigateToPairing(isDiffuser, isFactoryReset, navController)
            },
            completeSetup = {
                finishFlow(callbacks)
            },
            popBackStack = {
                dismissFlow(callbacks)
            },
        )
    }

    private fun navigateAfterSetup(
        isDiffuser: Boolean,
        isFactoryReset: Boolean,
        navController: NavController,
    ) {
        // Only a diffuser reset that is not an initial factory reset moves on to the reset route.
        // Every other case returns to the previous screen.
        if (isDiffuser && !isFactoryReset) {
            navController.navigate(DiffuserResetRoute.toRoute())
        } else {
            navController.popBackStack()
        }
    }

    private fun navigateToConnectRoute(navController: NavController) {
        navController.navigate(ConnectRoute.toRoute())
    }

    private fun navigateToPairing(
        isDiffuser: Boolean,
        isFactoryReset: Boolean,
        navController: NavController,
    ) {
        // Pops back to the setup start route but keeps it (inclusive is false), so back from
        // pairing lands there.
        if (isDiffuser && !isFactoryReset) {
            navController.navigate(
                PairingRoute.toRoute(),
                NavOptions.Builder().setPopUpTo(
                    SetupStartRoute.route(),
                    false
                ).build()
            )
        } else {
            navController.popBackStack()
        }
    }

    /**
     * Calls closeFlow before completeFlow. With null callbacks nothing happens.
     */
    private fun finishFlow(callbacks: SetupFlowCallbacks?) {
        callbacks?.closeFlow()
        callbacks?.completeFlow()
    }

    /**
     * Dismissing closes the flow without completing it.
     */
    private fun dismissFlow(callbacks: SetupFlowCallbacks?) {
        callbacks?.closeFlow()
    }
}
