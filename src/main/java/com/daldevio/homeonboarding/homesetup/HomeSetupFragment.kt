package com.daldevio.homeonboarding.homesetup

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.daldevio.baseui.fragment.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BooleanStateViewModel
import unnamed.ChangeWifiRoute
import unnamed.DiffuserResetRoute
import unnamed.FragmentResultUtils
import unnamed.OnboardingRoute
import unnamed.PairingNav
import unnamed.PopRoutes
import unnamed.PuraTheme
import unnamed.SetupFlowCallbacks
import unnamed.SetupRoute
import unnamed.SetupScreen
import unnamed.addConnectGraph
import unnamed.addDiffuserUpdate
import unnamed.addDone
import unnamed.addLearnMoreCarousel
import unnamed.addModeGraph
import unnamed.addResetGraph
import unnamed.addSelectNetworkGraph
import unnamed.addSetupIntroGraph
import unnamed.addWelcome
import unnamed.deviceSetupGraph
import unnamed.diffuserFragranceSetup
import unnamed.registerChangeWifiRoute
import unnamed.registerSchedulesIntroRoute

class HomeSetupFragment : BaseFragment<BooleanStateViewModel, SetupFlowCallbacks>() {

    override val viewModel: BooleanStateViewModel by viewModel()

    companion object {

        // This key must match the one read in onCreateView.
        fun newInstance(args: HomeSetupArgs): HomeSetupFragment {
            return HomeSetupFragment().apply {
                arguments = bundleOf("com.daldevio.android.key.bundle_args" to args)
            }
        }
    }

    /**
     * Callbacks may be null, so every graph receives a nullable host.
     */
    private val hostViewModel: SetupFlowCallbacks?
        get() = callbacks

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The schedules flag from a fragment result drives the visibility state that the schedules
        // intro route reads through viewModel.
        FragmentResultUtils.setResultListener(this, "com.daldevio.android.key.onboarding_schedules_flag") { _, bundle ->
            val visible = bundle.getBoolean("com.daldevio.android.key.bundle_onboarding_schedules_flag")
            viewModel.setVisible(visible)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Args come only from newInstance. The !! below throws if they are missing or of another
        // type.
        val bundle = requireArguments()
        // The typed getParcelable overload is only available from API 33.
        val args = (if (Build.VERSION.SDK_INT >= 33) {
            bundle.getParcelable("com.daldevio.android.key.bundle_args", HomeSetupArgs::class.java)
        } else {
            bundle.getParcelable<Parcelable>("com.daldevio.android.key.bundle_args") as? HomeSetupArgs
        })!!
        val setupFlow = args.setupFlow
        // A when expression must be exhaustive, so a new HomeSetupFlow type fails to compile here.
        // Both onboarding flows share one start route.
        val startRoute = when (setupFlow) {
            is HomeSetupFlow.Onboarding -> OnboardingRoute.route
            is HomeSetupFlow.AutoOnboarding -> OnboardingRoute.route
            is HomeSetupFlow.OnboardingV2025 -> OnboardingRoute.route
            is HomeSetupFlow.DiffuserReset -> DiffuserResetRoute.route
            is HomeSetupFlow.ChangeWifi -> ChangeWifiRoute.route
        }

        return ComposeView(requireContext()).apply {
            setContent {
                // Content below reads setupFlow through LocalHomeSetupFlow.
                ProvideHomeSetupFlow(setupFlow = setupFlow) {
                    PuraTheme {
                        HomeSetupNavHost(startRoute, setupFlow, args)
                    }
                }
            }
        }
    }

    @Composable
    fun ProvideHomeSetupFlow(setupFlow: HomeSetupFlow, content: @Composable () -> Unit) {
        CompositionLocalProvider(LocalHomeSetupFlow provides setupFlow, content)
    }

    @Composable
    private fun HomeSetupNavHost(startRoute: String, setupFlow: HomeSetupFlow, args: HomeSetupArgs) {
        val navController = rememberNavController()
        // The builder is rebuilt only when one of these keys changes. Inside it, this is the
        // NavGraphBuilder, not the fragment.
        val navGraph: NavGraphBuilder.() -> Unit = remember(setupFlow, navController, this, args) {
            {
                setupNavHost(setupFlow, navController, hostViewModel, args, this)
            }
        }
        NavHost(
            navController = navController,
            startDestination = startRoute,
            builder = navGraph,
        )
    }

    private fun setupNavHost(
        setupFlow: HomeSetupFlow,
        navController: NavHostController,
        hostViewModel: SetupFlowCallbacks?,
        args: HomeSetupArgs,
        navGraphBuilder: NavGraphBuilder,
    ) {
        navGraphBuilder.run {
            // The pairing graph and the pop route are registered only for a diffuser reset.
            if (setupFlow is HomeSetupFlow.DiffuserReset) {
                PairingNav.addPairingGraph(this, setupFlow.deviceId, navController, hostViewModel)
                composable(PopRoutes.route) {
                    // The host property is read at click time, not captured when the lambda is
                    // created.
                    val updateEnabledState = remember(this@HomeSetupFragment) {
                        { updateNavigationState(this@HomeSetupFragment.hostViewModel) }
                    }

                    SetupScreen(
                        onPrimaryButtonClicked = updateEnabledState,
                        onSecondaryButtonClicked = remember(navController) { { navController.popBackStack() } }
                    )
                }
            }
            // This route is registered only for a Wi-Fi change, using that flow's deviceId.
            if (setupFlow is HomeSetupFlow.ChangeWifi) {
                registerChangeWifiRoute(this, setupFlow.deviceId, navController, hostViewModel)
            }
            // These graphs are registered for every flow.
            addConnectGraph(navController, hostViewModel)
            deviceSetupGraph(navController, hostViewModel)
            addSelectNetworkGraph(navController, hostViewModel)
            // This uses args.deviceId, not the flow's deviceId.
            addResetGraph(args.deviceId, navController, hostViewModel)
            addSetupIntroGraph(navController, hostViewModel)
            addDiffuserUpdate(navController)
            addModeGraph(navController, SetupRoute.route)
            addWelcome(navController)
            addLearnMoreCarousel(navController)
            diffuserFragranceSetup(navController, hostViewModel, setupFlow.deviceType)
            registerSchedulesIntroRoute(this, navController, viewModel, hostViewModel)
            addDone(this, hostViewModel)
        }
    }

    /**
     * Does nothing when no host callbacks are attached.
     */
    private fun updateNavigationState(hostViewModel: SetupFlowCallbacks?) {
        hostViewModel?.setNavigationEnabled(true)
    }
}
