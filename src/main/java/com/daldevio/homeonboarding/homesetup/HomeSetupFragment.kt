/*
 * Hosts home setup as a Compose navigation graph inside a fragment. newInstance stores
 * HomeSetupArgs in the arguments bundle, and onCreateView reads them back, picks a start route
 * from the setup flow and returns Compose content that provides that flow and hosts a themed
 * NavHost. setupNavHost registers the destination graphs, passing the navigation controller and
 * the host navigator, which may be null. A fragment result listener set up in onCreate forwards
 * the schedules flag to the fragment's view model, which the schedules intro graph also receives.
 */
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
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.daldevio.baseui.fragment.BaseFragment
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.devicesetup.roomprofile.roomProfileSetup
import com.daldevio.homeonboarding.homesetup.education.smartvial.COVER_REMOVAL_EDUCATION_ROUTE
import com.daldevio.homeonboarding.homesetup.education.smartvial.smartVialEducation
import com.daldevio.homeonboarding.homesetup.notifications.addNotificationsInfoGraph
import com.daldevio.homeonboarding.homesetup.resetdiffuser.navigation.resetDiffuser
import com.daldevio.homeonboarding.homesetup.schedules.common.OnboardingSchedulesIntroViewModel
import com.daldevio.homeonboarding.homesetup.schedules.navigation.schedulesIntro
import com.daldevio.homeonboarding.homesetup.selectnetwork.navigation.selectNetwork
import com.daldevio.homeonboarding.homesetup.setupcomplete.navigation.setupComplete
import com.daldevio.homeonboarding.homesetup.wificonfiguration.navigation.wifiConfiguration
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.ResetDiffuserNavDestination
import unnamed.SetupIntroDestination
import unnamed.addLearnMoreCarousel
import unnamed.deviceSetupGraph
import unnamed.diffuserFragranceSetup
import unnamed.diffuserUpdate

class HomeSetupFragment : BaseFragment<OnboardingSchedulesIntroViewModel, HomeSetupNavigator>() {

    override val viewModel: OnboardingSchedulesIntroViewModel by viewModel()

    companion object {

        // Stores args under the key that onCreateView reads, so a fragment created without this
        // factory fails there.
        fun newInstance(args: HomeSetupArgs): HomeSetupFragment {
            return HomeSetupFragment().apply {
                arguments = bundleOf("com.daldevio.android.key.bundle_args" to args)
            }
        }
    }

    /**
     * The host may be null (before onAttach), so every graph receives a nullable navigator.
     */
    private val hostViewModel: HomeSetupNavigator?
        get() = getHost2()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The schedules flag from a fragment result tells the schedules intro route (through viewModel)
        // to continue with the onboarding.
        setFragmentResultListener("com.daldevio.android.key.onboarding_schedules_flag") { _, bundle ->
            val visible = bundle.getBoolean("com.daldevio.android.key.bundle_onboarding_schedules_flag")
            viewModel.updateShouldContinueToOnboardingFromSchedules(visible)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requireArguments throws IllegalStateException when no arguments were set.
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
            is HomeSetupFlow.Onboarding -> SetupIntroDestination.route
            is HomeSetupFlow.AutoOnboarding -> SetupIntroDestination.route
            is HomeSetupFlow.OnboardingV2025 -> SetupIntroDestination.route
            is HomeSetupFlow.DiffuserReset -> ResetDiffuserNavDestination.route
            // A Wi-Fi change connects to that diffuser first (the search filters on its id), then the
            // network screens take the connection's data.
            is HomeSetupFlow.ChangeWifi -> SetupIntroDestination.route
        }

        // A ComposeView is returned instead of an inflated layout, and its content is composed
        // once the view is attached.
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
        // rememberNavController keeps one controller across recompositions, so the back stack
        // survives them.
        val navController = rememberNavController()
        // The builder lambda is rebuilt only when one of these keys changes, and NavHost builds a
        // new graph only when it receives a new builder.
        val navGraph: NavGraphBuilder.() -> Unit = remember(setupFlow, navController, this, args) {
            {
                // hostViewModel is read when the graph is built, not at each navigation, so a host
                // that is null at that moment stays null inside every registered graph.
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
        hostViewModel: HomeSetupNavigator?,
        args: HomeSetupArgs,
        navGraphBuilder: NavGraphBuilder,
    ) {
        navGraphBuilder.run {
            // The reset graph is registered only for a diffuser reset, with that flow's deviceId.
            if (setupFlow is HomeSetupFlow.DiffuserReset) {
                // This matches the start route that onCreateView picks for DiffuserReset.
                resetDiffuser(setupFlow.deviceId, navController, hostViewModel)
            }
            deviceSetupGraph(navController, hostViewModel)
            selectNetwork(navController, hostViewModel)
            // Only the Wi-Fi configuration graph receives the notification intent from the
            // arguments.
            wifiConfiguration(args.notificationIntent, navController, setupFlow, hostViewModel)
            roomProfileSetup(navController, setupFlow, hostViewModel)
            diffuserUpdate(navController, hostViewModel)
            addLearnMoreCarousel(navController, hostViewModel)
            // Smart vial education opens on the cover removal route and, unlike the other graphs,
            // gets no host navigator.
            smartVialEducation(navController, COVER_REMOVAL_EDUCATION_ROUTE)
            // deviceType is declared on HomeSetupFlow itself, so every flow supplies one here.
            diffuserFragranceSetup(navController, hostViewModel, setupFlow.deviceType)
            // The schedules intro graph gets this fragment's view model, the same instance that
            // the fragment result listener in onCreate updates.
            schedulesIntro(navController, viewModel, hostViewModel)
            addNotificationsInfoGraph(navController, hostViewModel)
            setupComplete(navController, hostViewModel)
        }
    }
}
