/*
 * Registers a nested navigation graph that checks a diffuser for firmware updates, then leads to
 * the needs-update, firmware, up-to-date, onboarding carousel and error screens. Control moves
 * only through navigate calls inside each screen's callbacks, and string arguments carry the
 * firmware URL and the carousel flag between destinations. Every destination provides the same
 * caller-supplied ViewModelStoreOwner, so view models resolved inside these screens share that
 * owner's scope instead of their own back stack entry's. The optional doneCallback ends the flow
 * from several screens, and a null callback makes those exits do nothing.
 */
package unnamed

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import org.koin.androidx.compose.koinViewModel
import unnamed.DiffuserNeedsUpdateRoute.DiffuserNeedsUpdateArgs
import unnamed.DiffuserUpToDateRoute.DiffuserUpToDateArgs
import unnamed.FirmwareRoute.FirmwareArgs

fun NavGraphBuilder.diffuserUpdateCar(
    navController: NavController,
    viewModelStoreOwner: ViewModelStoreOwner,
    doneCallback: DoneCallback?
) {
    navigation(
        DiffuserUpdateRoutes.route(),
        DiffuserUpdateNavArgs.startDestination(),
        DiffuserUpdateNavArgs.arguments(),
        transitions = NavTransitions.graphSlideRightTransitions
    ) {
        composable(
            route = DiffuserUpdateRoutes.route(),
            transitions = NavTransitions.graphSlideRightTransitions
        ) {
            // Overrides the local owner so that view models requested by the check screen outlive
            // this destination's entry.
            CompositionLocalProvider(LocalViewModelStoreOwner provides viewModelStoreOwner) {
                DiffuserCheckForUpdatesCarScreen(
                    { doneCallback?.onDone() },
                    { firmwareFileURL ->
                        navController.navigate(
                            DiffuserNeedsUpdateRoute.createRoute(
                                DiffuserNeedsUpdateArgs(firmwareFileURL.toString())
                            )
                        )
                    },
                    {
                        // The up-to-date path from the check passes "false", so the up-to-date
                        // screen later continues to onboarding rather than to the car main route.
                        navController.navigate(
                            DiffuserUpToDateRoute.createRoute(
                                DiffuserUpToDateArgs("false")
                            )
                        )
                    },
                    { navController.navigate(ErrorRoute.route()) }
                )
            }
        }
        composable(
            route = DiffuserUpToDateRoute.route(),
            transitions = NavTransitions.graphSlideRightTransitions
        ) { navBackStackEntry ->
            CompositionLocalProvider(LocalViewModelStoreOwner provides viewModelStoreOwner) {
                // Keyed on the current entry, so the lookup runs again only when this destination
                // gets a new back stack entry. getBackStackEntry returns the topmost entry for the
                // route and throws if none is on the back stack.
                val parentEntry = remember(navBackStackEntry) {
                    navController.getBackStackEntry(DiffuserUpToDateRoute.route())
                }
                val args = DiffuserUpToDateRoute.fromBackStackEntry(parentEntry)
                // Only the exact string "true" counts; "false", an empty string or any other value
                // hides the carousel.
                val isCarouselShown = args.isCarouselShown == "true"
                DiffuserUpToDateCarScreen(
                    isCarouselShown = isCarouselShown,
                    doneCallback = { doneCallback?.onDone() },
                    navigate = {
                        if (args.isCarouselShown == "true") {
                            // Reached after a firmware install, which passes "true"; arriving from
                            // the check screen passes "false" and takes the onboarding branch
                            // below.
                            navController.navigate(CarMainRoute.route())
                        } else {
                            navController.navigate(OnboardingStepRoute.route())
                        }
                    }
                )
            }
        }
        composable(
            route = OnboardingStepRoute.route(),
            transitions = NavTransitions.graphSlideRightTransitions
        ) {
            CompositionLocalProvider(LocalViewModelStoreOwner provides viewModelStoreOwner) {
                // Resolved against the shared owner, so it is the same instance that any other
                // screen using this owner gets.
                val carOnboardingViewModel = koinViewModel<CarOnboardingViewModel>(viewModelStoreOwner = viewModelStoreOwner)
                DiffuserUpToDateCarouselCarScreen(
                    {
                        // Onboarding is marked finished before the flow is closed, so the state is
                        // saved even when doneCallback is null.
                        carOnboardingViewModel.finishOnboarding()
                        doneCallback?.onDone()
                    },
                    { navController.navigate(CarMainRoute.route()) }
                )
            }
        }
        composable(
            route = FirmwareRoute.route(),
            transitions = NavTransitions.graphSlideRightTransitions
        ) { navBackStackEntry ->
            CompositionLocalProvider(LocalViewModelStoreOwner provides viewModelStoreOwner) {
                // The firmware URL is read from the needs-update destination's back stack entry.
                val parentEntry = remember(navBackStackEntry) {
                    // Requires the needs-update destination to still be on the back stack; the URL
                    // handed over in FirmwareArgs is not read here.
                    navController.getBackStackEntry(DiffuserNeedsUpdateRoute.route())
                }
                val firmwareFileURL = DiffuserNeedsUpdateRoute.fromBackStackEntry(parentEntry)
                    .firmwareFileURL
                // The callbacks go to the error screen, go to the up-to-date screen with "true" so
                // it continues to the car main route, or end the flow.
                carouselScreen(
                    firmwareFileURL,
                    { navController.navigate(ErrorRoute.route()) },
                    { navController.navigate(DiffuserUpToDateRoute.createRoute(DiffuserUpToDateArgs("true"))) },
                    { doneCallback?.onDone() }
                )
            }
        }
        composable(
            route = DiffuserNeedsUpdateRoute.route(),
            transitions = NavTransitions.graphSlideRightTransitions
        ) { navBackStackEntry ->
            CompositionLocalProvider(LocalViewModelStoreOwner provides viewModelStoreOwner) {
                val parentEntry = remember(navBackStackEntry) {
                    navController.getBackStackEntry(DiffuserNeedsUpdateRoute.route())
                }
                // This reads the route's own arguments. Its firmwareFileURL is passed on unchanged
                // when the user proceeds to the firmware screen.
                val args = DiffuserNeedsUpdateRoute.fromBackStackEntry(parentEntry)
                DiffuserNeedsUpdateCarScreen(
                    { doneCallback?.onDone() },
                    {
                        navController.navigate(
                            FirmwareRoute.createRoute(FirmwareArgs(args.firmwareFileURL))
                        )
                    },
                    { navController.navigate(CarMainRoute.route()) },
                )
            }
        }
        composable(
            route = ErrorRoute.route(),
            transitions = NavTransitions.graphSlideRightTransitions
        ) {
            CompositionLocalProvider(LocalViewModelStoreOwner provides viewModelStoreOwner) {
                // Back pops this entry and returns to whichever screen reported the error; the
                // second action leaves for the car main route.
                ErrorScreen(
                    { navController.popBackStack() },
                    { navController.navigate(CarMainRoute.route()) }
                )
            }
        }
    }
}
