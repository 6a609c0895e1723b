package unnamed

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.homeonboarding.homesetup.LocalSetupFlow
import com.daldevio.homeonboarding.homesetup.SetupFlow
import com.daldevio.homeonboarding.homesetup.toAnalyticsFlow
import org.koin.androidx.compose.koinViewModel
import unnamed.ParametersHolder

/**
 * Standalone entry into the Learn More Carousel: a nested graph hosting a single composable
 * destination.
 */
fun NavGraphBuilder.addLearnMoreCarousel(navController: NavController) {
    // The nested graph and its only destination both use the slide-right transitions from
    // NavTransitions.
    navigation(
        LearnMoreCarouselScreenNavigation.route,
        LearnMoreCarouselNavigation.route,
        LearnMoreCarouselNavigation.deepLinks,
        LearnMoreCarouselNavigation.arguments,
        NavTransitions.getGraphSlideRightTransitions(),
        builder = { learnMoreCarouselDestination(navController, this) },
    )
}

/**
 * Registers the carousel composable destination within this graph.
 */
private fun learnMoreCarouselDestination(
    navController: NavController,
    builder: NavGraphBuilder
) = with(builder) {
    // Built once when the graph is registered, so every composition of this destination uses the
    // same captured navController.
    val carouselContent = LearnMoreCarouselContent(navController)
    composable(
        LearnMoreCarouselScreenNavigation.route,
        transitions = NavTransitions.getGraphSlideRightTransitions(),
    ) { backStackEntry -> carouselContent.content(this, backStackEntry) }
}

private class LearnMoreCarouselContent(private val navController: NavController) {
    @Composable
    fun content(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // The view model is scoped to the entry the controller currently reports.
        val currentEntry = remember(backStackEntry) { navController.currentBackStackEntry!! }
        val setupFlow = LocalSetupFlow.current
        val args: LearnMoreCarouselNavigation.LearnMoreCarouselArgs =
            LearnMoreCarouselNavigation.getArgs(backStackEntry)
        val analyticsFlow = setupFlow.toAnalyticsFlow()

        // Scoped to currentEntry, so the view model lives as long as that back stack entry; the
        // parameter block runs only when a new instance is created.
        val diffuserOtaUpdateViewModel: DiffuserOtaUpdateViewModel =
            koinViewModel(viewModelStoreOwner = currentEntry) {
                buildCarouselParams(args, analyticsFlow)
            }

        // Keyed on setupFlow, args and navController, so the screen gets the same callback across
        // recompositions until one of them changes.
        val onNext = remember(setupFlow, args, navController) {
            { navigateAfterSetup(setupFlow, args, navController) }
        }

        LearnMoreCarouselScreen(
            viewModel = diffuserOtaUpdateViewModel,
            onNextClick = onNext,
        )
    }

    private fun buildCarouselParams(
        args: LearnMoreCarouselNavigation.LearnMoreCarouselArgs,
        analyticsFlow: AnalyticsAppFlow
    ): ParametersHolder {
        return otaUpdateParametersOf(args.deviceId, analyticsFlow, args.hwVersion)
    }

    // Pura Plus devices continue to their own next step; every other model takes the standard one.
    private fun navigateAfterSetup(
        setupFlow: SetupFlow,
        args: LearnMoreCarouselNavigation.LearnMoreCarouselArgs,
        navController: NavController
    ) {
        // Only the device model from the setup flow picks the route; both routes carry the same
        // deviceId from the arguments.
        if (setupFlow.deviceModel == DiffuserModel.PURA_PLUS) {
            navController.navigate(
                PuraPlusNextStepNavigation.createRoute(
                    PuraPlusNextStepNavigation.Args(args.deviceId)
                )
            )
        } else {
            navController.navigate(
                StandardNextStepNavigation.createRoute(
                    StandardNextStepNavigation.Args(args.deviceId)
                )
            )
        }
    }
}
