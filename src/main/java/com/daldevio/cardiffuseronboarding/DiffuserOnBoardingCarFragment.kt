/*
 * Hosts the car diffuser onboarding flow as a Compose navigation graph inside a fragment.
 * onCreateView reads the device model from the fragment arguments written by newInstance, wraps it
 * in CarSetupFlow.Onboarding and provides it through CarSetupFlowLocal around PuraTheme. A NavHost
 * starts at the pairing step: finding no diffuser opens a screen that pops back to pairing, and
 * linking one moves on to the update destination. The update, naming, fragrance, completion and
 * notification routes are added by navigation extension functions. Each step shares one
 * NavController and the navigator from getHost2, whose leaveCarDiffuserOnBoarding ends the flow.
 */
package com.daldevio.cardiffuseronboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.daldevio.baseui.fragment.BaseFragment
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.cardiffuseronboarding.common.ExitCarSetupConfirmWrapper
import com.daldevio.cardiffuseronboarding.diffuserfragrance.navigation.diffuserFragranceSetupCar
import com.daldevio.cardiffuseronboarding.diffusersetname.navigation.diffuserSetNameCar
import com.daldevio.cardiffuseronboarding.diffusersetupcomplete.navigation.diffuserSetupCompleteCar
import com.daldevio.cardiffuseronboarding.diffuserupdate.navigation.DiffuserUpdateCarDestination
import com.daldevio.cardiffuseronboarding.diffuserupdate.navigation.diffuserUpdateCar
import com.daldevio.cardiffuseronboarding.notifications.navigation.addCarNotificationsInfoGraph
import com.daldevio.cardiffuseronboarding.utility.CarDiffuserOnBoardingNavigator
import com.daldevio.cardiffuseronboarding.utility.CarOnboardingVMScopeManager
import com.daldevio.designsystem.theme.PuraTheme
import org.koin.android.ext.android.inject
import unnamed.AppViewModel
import unnamed.NoDiffusersFoundCarScreen
import unnamed.renderPairingModeCarScreen

/**
 * The second type argument is the navigator type this fragment's steps call to leave onboarding.
 */
class DiffuserOnBoardingCarFragment : BaseFragment<AppViewModel, CarDiffuserOnBoardingNavigator>() {

    /**
     * Resolved lazily from Koin on first access.
     */
    override val viewModel: AppViewModel by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The typed getSerializable overload exists only from API 33, so older devices use the
        // deprecated call with a safe cast. The PURA_CAR default applies only when the fragment
        // has no arguments bundle at all.
        val deviceType = arguments?.let {
            (if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                it.getSerializable("com.daldevio.android.extra.device_TYPE", DiffuserModel::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getSerializable("com.daldevio.android.extra.device_TYPE") as? DiffuserModel
            }) as DiffuserModel
        } ?: DiffuserModel.PURA_CAR
        // Built once per onCreateView and handed to every screen through CarSetupFlowLocal, so
        // all destinations see the same device type.
        val carSetupFlow: CarSetupFlow = CarSetupFlow.Onboarding(deviceType)

        // The ComposeView is the fragment's whole view, and all UI below is composed inside it.
        return ComposeView(requireContext()).apply {
            setContent {
                // Provided outermost so the theme and every destination in the NavHost can read
                // the same CarSetupFlow.
                CompositionLocalProvider(CarSetupFlowLocal provides carSetupFlow) {
                    PuraTheme {
                        // Fails fast rather than scoping view models to nothing. The steps take
                        // their view models from CarOnboardingVMScopeManager's scope.
                        val diffuserSetupViewModelStoreOwner =
                            LocalViewModelStoreOwner.current
                                ?: error("No diffuserSetupViewModelStoreOwner was provided via LocalViewModelStoreOwner")
                        // Remembered, so the controller and its back stack survive recomposition.
                        val navController = rememberNavController()
                        // The start destination string must match the first composable route
                        // exactly. The builder lambda is remembered on the controller, owner and
                        // fragment, so the graph is rebuilt only when one of them changes.
                        NavHost(
                            navController = navController,
                            startDestination = "DiffuserPairingModeCar",
                            builder = remember(
                                navController,
                                diffuserSetupViewModelStoreOwner,
                                this@DiffuserOnBoardingCarFragment,
                            ) {
                                {
                                    // May be null, which is why every call on it uses ?. and then
                                    // does nothing.
                                    val navigator = getHost2()
                                    // First step: scan for the car, pick it and connect; the update check then runs with its MAC address.
                                    composable("DiffuserPairingModeCar") {
                                        // The instance comes from CarOnboardingVMScopeManager's
                                        // Koin scope, so its lifetime follows that scope and not
                                        // this back stack entry. remember sets diffuserModel only
                                        // once per entry in the composition.
                                        val viewModel = remember {
                                            CarOnboardingVMScopeManager.vmScope.get<DiffuserOnboardingCarViewModel>()
                                                .apply { diffuserModel = carSetupFlow.diffuserType }
                                        }
                                        // The close button goes through the wrapper's
                                        // confirmation, and the flow is left only after the user
                                        // confirms.
                                        ExitCarSetupConfirmWrapper(onExitConfirmed = { navigator?.leaveCarDiffuserOnBoarding() }) { onCloseClicked ->
                                            renderPairingModeCarScreen(
                                                onExitCarProOnboarding = onCloseClicked,
                                                onDiffuserLinked = { navController.navigate(DiffuserUpdateCarDestination.route) },
                                                onNoDiffuserFound = { navController.navigate("NoDiffusersFoundCar") },
                                                diffuserSetupViewModel = viewModel,
                                            )
                                        }
                                    }
                                    // Try again goes back to the first step.
                                    composable("NoDiffusersFoundCar") { NoDiffusersFoundCarScreen(onTryAgainClicked = { navController.popBackStack() }) }
                                    // Each extension function registers its own routes on this
                                    // graph. Registration order does not set the flow; the
                                    // navigate calls inside each step do.
                                    diffuserUpdateCar(navController, navigator)
                                    diffuserSetNameCar(navController, navigator)
                                    diffuserFragranceSetupCar(navController, navigator)
                                    diffuserSetupCompleteCar(navController, navigator)
                                    addCarNotificationsInfoGraph(navController, navigator)
                                }
                            },
                        )
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Writes the device type under the same key that onCreateView reads, so the two strings
         * must stay identical.
         */
        fun newInstance(deviceType: DiffuserModel): DiffuserOnBoardingCarFragment {
            val fragment = DiffuserOnBoardingCarFragment()
            val args = Bundle()
            args.putSerializable("com.daldevio.android.extra.device_TYPE", deviceType)
            fragment.arguments = args
            return fragment
        }
    }
}
