package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.utility.NavGraphTransitionDefaults
import com.daldevio.designsystem.utility.composable
import com.daldevio.designsystem.utility.navigation
import com.daldevio.homeonboarding.homesetup.HomeSetupNavigator
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.toAnalyticsAppFlow
import com.daldevio.homeonboarding.homesetup.updateinfo.common.DiffuserOtaUpdateViewModel
import com.daldevio.homeonboarding.homesetup.updateinfo.learnmorecarousel.LearnMoreCarouselDestination
import com.daldevio.homeonboarding.homesetup.updateinfo.refresh.carousel.CarouselScreen
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

/** The carousel screen's route inside the graph, whose route carries the arguments. */
private const val LEARN_MORE_CAROUSEL_SCREEN_ROUTE = "LearnMoreCarouselScreen"

/**
 * Standalone entry into the Learn More Carousel: a nested graph hosting a single composable
 * destination.
 */
fun NavGraphBuilder.addLearnMoreCarousel(navController: NavController, navigator: HomeSetupNavigator?) {
    // The nested graph and its only destination both use the slide-right transitions.
    navigation(
        LEARN_MORE_CAROUSEL_SCREEN_ROUTE,
        LearnMoreCarouselDestination.route,
        LearnMoreCarouselDestination.arguments,
        LearnMoreCarouselDestination.deepLinks,
        NavGraphTransitionDefaults.slideHorizontalInverse,
        builder = { learnMoreCarouselDestination(navController, navigator, this) },
    )
}

/**
 * Registers the carousel composable destination within this graph.
 */
private fun learnMoreCarouselDestination(
    navController: NavController,
    navigator: HomeSetupNavigator?,
    builder: NavGraphBuilder
) = with(builder) {
    // Built once when the graph is registered, so every composition of this destination uses the
    // same captured navController.
    val carouselContent = LearnMoreCarouselContent(navController, navigator)
    composable(
        LEARN_MORE_CAROUSEL_SCREEN_ROUTE,
        transition = NavGraphTransitionDefaults.slideHorizontalInverse,
    ) { backStackEntry -> carouselContent.content(this, backStackEntry) }
}

private class LearnMoreCarouselContent(private val navController: NavController, private val navigator: HomeSetupNavigator?) {
    @Composable
    fun content(
        scope: AnimatedVisibilityScope,
        backStackEntry: NavBackStackEntry
    ) {
        // The view model is scoped to the entry the controller currently reports.
        val currentEntry = remember(backStackEntry) { navController.currentBackStackEntry!! }
        val setupFlow = LocalHomeSetupFlow.current
        // The arguments live on the graph entry; this screen's route carries none.
        val args: LearnMoreCarouselDestination.LearnMoreCarouselArgs =
            LearnMoreCarouselDestination.getArgs(navController.getBackStackEntry(LearnMoreCarouselDestination.route))
        val analyticsFlow = setupFlow.toAnalyticsAppFlow()

        // Scoped to currentEntry, so the view model lives as long as that back stack entry; the
        // parameter block runs only when a new instance is created.
        val diffuserOtaUpdateViewModel: DiffuserOtaUpdateViewModel =
            koinViewModel(viewModelStoreOwner = currentEntry) {
                buildCarouselParams(args, analyticsFlow, setupFlow.deviceType)
            }

        // Keyed on setupFlow, args and navController, so the screen gets the same callback across
        // recompositions until one of them changes.
        val onNext = remember(setupFlow, args, navController) {
            { navigateToSetup(setupFlow, args.deviceId, navController) }
        }

        CarouselScreen(
            onContinueClicked = onNext,
            onExitSetupClicked = { leaveSetup(setupFlow, navigator) },
            // The diffuser is unclaimed by then: set-up starts over with a new search.
            onRestartSetup = { navigator?.leaveOnboardingAndTriggerOnboardingScan() },
            diffuserOtaUpdateViewModel = diffuserOtaUpdateViewModel,
        )
    }

    private fun buildCarouselParams(
        args: LearnMoreCarouselDestination.LearnMoreCarouselArgs,
        analyticsFlow: AnalyticsAppFlow,
        deviceType: DiffuserModel,
    ): ParametersHolder {
        return parametersOf(args.deviceId, analyticsFlow, args.hwVersion, deviceType)
    }
}
