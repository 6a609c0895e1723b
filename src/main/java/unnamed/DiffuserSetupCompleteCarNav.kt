/*
 * Registers a nested car navigation graph that starts on the diffuser safety message screen and
 * can move on to a manual control screen and a setup complete screen. Every destination gets the
 * caller's ViewModelStoreOwner as LocalViewModelStoreOwner, so view models it resolves live in
 * that owner's store and not in the back stack entry's. The flow is: the safety screen's close
 * action opens the Help route, which shows manual control; cancelling there opens the CarHome
 * route, which shows setup complete. Completion actions call the optional DoneCallback and do
 * nothing when it is null.
 */
package unnamed

import androidx.compose.runtime.CompositionLocalProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import com.daldevio.base.featureflags.FeatureFlags
import org.koin.androidx.compose.koinViewModel

fun NavGraphBuilder.addDiffuserSetupCompleteCarGraph(
    navController: NavController,
    viewModelStoreOwner: ViewModelStoreOwner,
    onScreenCompleted: DoneCallback?,
) {
    // The nested graph takes its route and arguments from DiffuserSetupCompleteCarRoutes, but its
    // start destination is the safety message route declared below.
    navigation(
        startDestination = DiffuserSetupCompleteRoutes.routeTemplate,
        route = DiffuserSetupCompleteCarRoutes.routeTemplate,
        arguments = DiffuserSetupCompleteCarRoutes.arguments,
        transitions = NavTransitions.graphSlideRightTransitions
    ) {
        addCarNavigationDestinations(viewModelStoreOwner, onScreenCompleted, navController)
    }
}

private fun NavGraphBuilder.addCarNavigationDestinations(
    viewModelStoreOwner: ViewModelStoreOwner,
    onScreenCompleted: DoneCallback?,
    navController: NavController
) {

    composable(
        route = DiffuserSetupCompleteRoutes.routeTemplate,
        transitions = NavTransitions.graphSlideRightTransitions,
    ) {
        CompositionLocalProvider(LocalViewModelStoreOwner provides viewModelStoreOwner) {
            // Both view models come from the same injected owner, so they are the instances
            // already stored there rather than new ones scoped to this entry.
            val carOnboardingViewModel: CarOnboardingViewModel = koinViewModel(viewModelStoreOwner = viewModelStoreOwner)
            val diffuserSetupViewModel: DiffuserSetupViewModel = koinViewModel(viewModelStoreOwner = viewModelStoreOwner)
            // These three calls copy onboarding data into the setup view model. They run during
            // composition, so they repeat whenever this content recomposes.
            diffuserSetupViewModel.setMacAddressValue(carOnboardingViewModel.macAddress)
            // Only the flow's current value is read here; later emissions are not passed on by
            // this line.
            diffuserSetupViewModel.setDiffuserDetails(carOnboardingViewModel.diffuserDetailsFlow.value)
            diffuserSetupViewModel.setDiffuserNameAndUpdate(carOnboardingViewModel.diffuserName)
            DiffuserSafetyMessageCarScreen(
                onContinueClicked = {
                    onScreenCompleted?.onDone()
                },
                onFinishClicked = {
                    navController.popBackStack()
                },
                onClose = {
                    navController.navigate(HelpRoutes.buildRoute())
                },
                navigateToHelp = {
                    title ->
                    navController.navigate(
                        HelpArticleArgs.buildRoute(
                            HelpArticleArgs(
                                title,
                                UrlEncoder.encode(FeatureFlags.Remote.categorizedHelpArticleUrls.diffusers.car.safetyAndUse)
                            )
                        )
                    )
                },
                viewModel = diffuserSetupViewModel
            )
        }

    }

    // Although registered under the Help route, this destination shows the manual control screen.
    composable(
        route = HelpRoutes.routeTemplate,
        transitions = NavTransitions.graphSlideRightTransitions,
    ) {
        CompositionLocalProvider(LocalViewModelStoreOwner provides viewModelStoreOwner) {
            DiffuserManualControlCarScreen(
                onClose = {
                    onScreenCompleted?.onDone()
                },
                onCloseCancelRequest = {
                    navController.navigate(CarHomeRoutes.buildRoute())
                }
            )
        }
    }

    // The CarHome route shows the setup complete screen, which ends the flow through the same
    // callback.
    composable(
        route = CarHomeRoutes.routeTemplate,
        transitions = NavTransitions.graphSlideRightTransitions,
    ) {
        CompositionLocalProvider(LocalViewModelStoreOwner provides viewModelStoreOwner) {
            DiffuserSetupCompleteCarScreen(
                onDiffuserSetupComplete = {
                    onScreenCompleted?.onDone()
                }
            )
        }
    }

}
