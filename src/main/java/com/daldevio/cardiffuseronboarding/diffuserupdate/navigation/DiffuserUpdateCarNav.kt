/*
 * Registers the nested navigation graph for the in-car diffuser update step of onboarding. It
 * starts at the update check, which branches either to the needs-update screen, carrying the
 * firmware URL as a string route argument, or to the up-to-date screen with isCarouselShown set to
 * "false". From needs-update the user goes to the updating carousel or skips to the up-to-date
 * carousel, and every branch ends by navigating to the set-name destination. Each screen sits
 * inside ExitCarSetupConfirmWrapper, whose confirmed exit calls leaveCarDiffuserOnBoarding; only
 * the check screen also disconnects the view model first.
 */
package com.daldevio.cardiffuseronboarding.diffuserupdate.navigation

import androidx.compose.runtime.remember
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import com.daldevio.cardiffuseronboarding.DiffuserOnboardingCarViewModel
import com.daldevio.cardiffuseronboarding.common.ExitCarSetupConfirmWrapper
import com.daldevio.cardiffuseronboarding.diffusersetname.navigation.DiffuserSetNameCarDestination
import com.daldevio.cardiffuseronboarding.diffuserupdate.refresh.car.DiffuserNeedsUpdateScreen
import com.daldevio.cardiffuseronboarding.diffuserupdate.refresh.car.DiffuserUpToDateScreen
import com.daldevio.cardiffuseronboarding.diffuserupdate.refresh.car.DiffuserUpdateCheckScreen
import com.daldevio.cardiffuseronboarding.diffuserupdate.refresh.carousel.CarDiffuserUpToDateCarouselScreen
import com.daldevio.cardiffuseronboarding.diffuserupdate.refresh.carousel.CarDiffuserUpdatingCarouselScreen
import com.daldevio.cardiffuseronboarding.utility.CarDiffuserOnBoardingNavigator
import com.daldevio.cardiffuseronboarding.utility.CarOnboardingVMScopeManager
import com.daldevio.designsystem.utility.NavGraphTransitionDefaults
import com.daldevio.designsystem.utility.composable
import com.daldevio.designsystem.utility.navigation

/**
 * Adds the update subgraph to the caller's graph. The navigator is nullable, so when it is null
 * every exit callback here is a silent no-op and the user stays on the current screen.
 */
fun NavGraphBuilder.diffuserUpdateCar(
    navController: NavController,
    carDiffuserOnBoardingNavigator: CarDiffuserOnBoardingNavigator?
) {
    // Entering DiffuserUpdateCarDestination.route always lands on the update check first, with the
    // parent route's arguments declared on the subgraph itself.
    navigation(
        startDestination = DiffuserUpdateCarDestination.SubDestinations.DiffuserCheckForUpdates.route,
        route = DiffuserUpdateCarDestination.route,
        arguments = DiffuserUpdateCarDestination.arguments,
        transition = NavGraphTransitionDefaults.slideHorizontal
    ) {
        composable(
            route = DiffuserUpdateCarDestination.SubDestinations.DiffuserCheckForUpdates.route,
            transition = NavGraphTransitionDefaults.slideHorizontal
        ) {
            val viewModel =
                remember {
                    // The view model comes from the onboarding scope manager rather than from this
                    // back stack entry, and remember keeps the same lookup result across
                    // recompositions of this destination.
                    CarOnboardingVMScopeManager.vmScope.get<DiffuserOnboardingCarViewModel>()
                }

            // Disconnecting happens before leaving onboarding, and this one lambda serves both the
            // confirmed exit and the screen's own exit request, so both paths behave the same.
            val cancelModal = {
                viewModel.disconnect()
                carDiffuserOnBoardingNavigator?.leaveCarDiffuserOnBoarding()
            }

            // The update URL is turned into a plain string argument for the needs-update route.
            // The up-to-date route always gets the literal "false" from here, so that screen stays
            // enabled and its continue button leads to the carousel.
            ExitCarSetupConfirmWrapper(
                onExitConfirmed = { cancelModal() }
            ) { onCloseClicked ->
                DiffuserUpdateCheckScreen(
                    onCloseClicked = onCloseClicked,
                    onExitCarOnboarding = { cancelModal() },
                    onDiffuserUpdateNeeded = { url ->
                        navController.navigate(
                            DiffuserUpdateCarDestination.SubDestinations.DiffuserNeedsUpdate.getDestination(
                                DiffuserUpdateCarDestination.SubDestinations.DiffuserNeedsUpdate.DiffuserNeedsUpdateArgs(
                                    url.toString()
                                )
                            )
                        )
                    },
                    onDiffuserUpToDate = {
                        navController.navigate(
                            DiffuserUpdateCarDestination.SubDestinations.DiffuserUpToDate.getDestination(
                                DiffuserUpdateCarDestination.SubDestinations.DiffuserUpToDate.DiffuserUpToDateArgs(
                                    "false"
                                )
                            )
                        )
                    },
                    diffuserSetupViewModel = viewModel
                )
            }
        }

        composable(
            route = DiffuserUpdateCarDestination.SubDestinations.DiffuserUpToDate.route,
            transition = NavGraphTransitionDefaults.slideHorizontal
        ) { backStackEntry ->
            val entry = remember(backStackEntry) {
                // The lookup is re-run only when the composable's back stack entry changes. It
                // resolves this destination's own route, which is on the back stack while this
                // screen is shown.
                navController.getBackStackEntry(DiffuserUpdateCarDestination.SubDestinations.DiffuserUpToDate.route)
            }
            // Arguments are strings. Only the exact value "true" counts as shown; "false", any
            // other text or a different casing all take the not-shown path.
            val args: DiffuserUpdateCarDestination.SubDestinations.DiffuserUpToDate.DiffuserUpToDateArgs =
                DiffuserUpdateCarDestination.SubDestinations.DiffuserUpToDate.parseArgs(entry)

            ExitCarSetupConfirmWrapper(
                onExitConfirmed = { carDiffuserOnBoardingNavigator?.leaveCarDiffuserOnBoarding() }
            ) { onCloseClicked ->
                val isCarouselShown = args.isCarouselShown == "true"
                // With isCarouselShown "true" the screen is disabled; with "false", as sent by the
                // update check, it is enabled.
                DiffuserUpToDateScreen(
                    isDisabled = isCarouselShown,
                    onCloseClicked = { onCloseClicked() },
                    onContinueClicked = {
                        // Once the carousel has been shown, continue straight to naming the diffuser
                        if (args.isCarouselShown == "true") {
                            navController.navigate(
                                DiffuserSetNameCarDestination.SubDestinations.DiffuserSetNameCar.route
                            )
                        } else {
                            // Reached with "false", for example straight from the update check, so
                            // the user sees the up-to-date carousel before naming the diffuser.
                            navController.navigate(
                                DiffuserUpdateCarDestination.SubDestinations.DiffuserUpToDateCarousel.route
                            )
                        }
                    },
                )
            }
        }

        composable(
            route = DiffuserUpdateCarDestination.SubDestinations.DiffuserUpToDateCarousel.route,
            transition = NavGraphTransitionDefaults.slideHorizontal
        ) {
            val viewModel =
                remember {
                    // This is the same scope lookup as on the check screen, remembered here for
                    // this destination. The carousel's two logging callbacks are method references
                    // bound to this instance.
                    CarOnboardingVMScopeManager.vmScope.get<DiffuserOnboardingCarViewModel>()
                }

            ExitCarSetupConfirmWrapper(
                onExitConfirmed = { carDiffuserOnBoardingNavigator?.leaveCarDiffuserOnBoarding() }
            ) { onCloseClicked ->
                CarDiffuserUpToDateCarouselScreen(
                    onContinueClicked = {
                        navController.navigate(
                            DiffuserSetNameCarDestination.SubDestinations.DiffuserSetNameCar.route
                        )
                    },
                    onCloseClicked = onCloseClicked,
                    logEvent = viewModel::logEvent,
                    logScreenEvent = viewModel::logScreenEvent
                )
            }
        }

        composable(
            route = DiffuserUpdateCarDestination.SubDestinations.DiffuserUpdatingCarousel.route,
            transition = NavGraphTransitionDefaults.slideHorizontal
        ) { backStackEntry ->
            val entry = remember(backStackEntry) {
                // The firmware URL is read from the needs-update entry, not from this
                // destination's own arguments. That entry must still be on the back stack,
                // otherwise getBackStackEntry throws IllegalArgumentException. This holds when the
                // user arrives through the needs-update continue button.
                navController.getBackStackEntry(DiffuserUpdateCarDestination.SubDestinations.DiffuserNeedsUpdate.route)
            }
            val expectedNeedsUpdateArgs =
                DiffuserUpdateCarDestination.SubDestinations.DiffuserNeedsUpdate.parseArgs(entry)
            // Here, as on the other non-check screens, both the confirmed exit and the screen's
            // own exit request only leave onboarding and do not call disconnect.
            ExitCarSetupConfirmWrapper(
                onExitConfirmed = { carDiffuserOnBoardingNavigator?.leaveCarDiffuserOnBoarding() }
            ) { onCloseClicked ->
                CarDiffuserUpdatingCarouselScreen(
                    firmwareFileURL = expectedNeedsUpdateArgs.firmwareFileURL,
                    onContinueClicked = {
                        navController.navigate(
                            DiffuserSetNameCarDestination.SubDestinations.DiffuserSetNameCar.route
                        )
                    },
                    onCloseClicked = onCloseClicked,
                    onExitCarOnboarding = { carDiffuserOnBoardingNavigator?.leaveCarDiffuserOnBoarding() }
                )
            }
        }

        composable(
            route = DiffuserUpdateCarDestination.SubDestinations.DiffuserNeedsUpdate.route,
            transition = NavGraphTransitionDefaults.slideHorizontal
        ) { backStackEntry ->
            val entry = remember(backStackEntry) {
                // This resolves its own route, whose arguments hold the URL placed there by the
                // update check.
                navController.getBackStackEntry(DiffuserUpdateCarDestination.SubDestinations.DiffuserNeedsUpdate.route)
            }

            val expectedArgs = DiffuserUpdateCarDestination.SubDestinations.DiffuserNeedsUpdate.parseArgs(entry)

            val updatingCarouselArgs =
                DiffuserUpdateCarDestination.SubDestinations.DiffuserUpdatingCarousel.DiffuserUpdatingCarouselArgs(
                    expectedArgs.firmwareFileURL
                )
            // Continue opens the updating carousel with the URL built above. Skip for now jumps
            // directly to the up-to-date carousel without passing through the up-to-date screen,
            // so no isCarouselShown argument is involved on that path.
            ExitCarSetupConfirmWrapper(
                onExitConfirmed = { carDiffuserOnBoardingNavigator?.leaveCarDiffuserOnBoarding() }
            ) { onCloseClicked ->
                DiffuserNeedsUpdateScreen(
                    onContinueClicked = {
                        navController.navigate(
                            DiffuserUpdateCarDestination.SubDestinations.DiffuserUpdatingCarousel.getDestination(
                                updatingCarouselArgs
                            )
                        )
                    },
                    onExitCarOnboarding = { carDiffuserOnBoardingNavigator?.leaveCarDiffuserOnBoarding() },
                    onSkipForNowClicked = {
                        navController.navigate(
                            DiffuserUpdateCarDestination.SubDestinations.DiffuserUpToDateCarousel.route
                        )
                    },
                    onCloseClicked = onCloseClicked
                )
            }
        }
    }
}
