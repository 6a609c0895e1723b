/*
 * Builds a nested navigation graph for controlling one car diffuser. The main control screen is
 * the start destination, and a swap-fragrance screen takes its action type as a route argument.
 * Both destinations fetch a connection controller for diffuserId from the user session scope and
 * supply the caller's ViewModelStoreOwner, so view models resolve from that owner. The main
 * destination uses a remote feature flag to choose between the immersive and the classic control
 * screen. Each screen's callbacks are turned into navController navigations or calls on the
 * optional navigator.
 */
package com.daldevio.cardiffusercontrol.main.navigation

import androidx.compose.runtime.CompositionLocalProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.cardiffusercontrol.CarConnectionsManager
import com.daldevio.cardiffusercontrol.main.DiffuserControlMainCarScreen
import com.daldevio.cardiffusercontrol.main.DiffuserSwapFragranceCarScreen
import com.daldevio.cardiffusercontrol.main.immersive.CarDiffuserControlScreen
import com.daldevio.cardiffusercontrol.utility.CarDiffuserControlNavigator
import com.daldevio.designsystem.utility.NavGraphTransitionDefaults
import com.daldevio.designsystem.utility.composable
import com.daldevio.designsystem.utility.navigation
import com.daldevio.usersession.UserSessionScope
import unnamed.DiffuserHomeDestination
import com.daldevio.cardiffusercontrol.utility.SwapFragranceActionType
import unnamed.CarControlFlow
import unnamed.LocalCarControlFlow

/**
 * navigator may be null; the leave callbacks then skip leaving but still mark the controller's
 * initial redirect as ready. actionOnInitialConnection is handed unchanged to whichever main
 * screen is shown.
 */
fun NavGraphBuilder.diffuserControlMainCar(
    navController: NavController,
    navigator: CarDiffuserControlNavigator?,
    viewModelStoreOwner: ViewModelStoreOwner,
    diffuserId: String,
    actionOnInitialConnection: ActionOnInitialConnection? = null,
) {
    // The graph's route, arguments and deep links come from DiffuserControlCarDestination, and the
    // trailing positional argument sets the slide transition for the graph itself.
    navigation(
        startDestination = DiffuserControlCarDestination.SubDestinations.CarDiffuserControlMain.route,
        route = DiffuserControlCarDestination.route,
        arguments = DiffuserControlCarDestination.arguments,
        deepLinks = DiffuserControlCarDestination.deepLinks,
        NavGraphTransitionDefaults.slideHorizontal,
    ) {
        composable(
            route = DiffuserControlCarDestination.SubDestinations.CarDiffuserControlMain.route,
            transition = NavGraphTransitionDefaults.slideHorizontal,
        ) {
            // Overriding LocalViewModelStoreOwner makes view models created inside come from the
            // passed owner rather than this back-stack entry.
            CompositionLocalProvider(
                LocalViewModelStoreOwner provides viewModelStoreOwner,
            ) {
                // This lookup runs on every recomposition of this lambda, keyed only by
                // diffuserId.
                val carDiffuserController = UserSessionScope.getOrCreateScope().get<CarConnectionsManager>().getOrCreateCarConnectionManager(diffuserId)

                // This reads LocalCarControlFlow from the enclosing composition, before the
                // override below, and the assignment is repeated on every recomposition.
                carDiffuserController.diffuserModel = LocalCarControlFlow.current.diffuserType
                // The flag is read during composition, so the screen choice is made on each
                // composition rather than once.
                if (FeatureFlags.Remote.isImmersiveExperienceEnabled()) {
                    // This keeps the outer diffuserType but replaces the id with this graph's
                    // diffuserId for the immersive screen's subtree.
                    CompositionLocalProvider(
                        LocalCarControlFlow provides CarControlFlow(
                            LocalCarControlFlow.current.diffuserType,
                            diffuserId,
                        ),
                    ) {
                        // The controller and id are passed positionally after the named callbacks.
                        // Leaving calls the navigator first, then marks the redirect ready. The
                        // home button opens the diffuser home route.
                        CarDiffuserControlScreen(
                            onLeaveDiffuserControl = { navigator?.leaveCarDiffuserControl() ; carDiffuserController.setIsCallActionOnInitialRedirectReady(true)},
                            onDiffuserHomeClicked = { navController.navigate(DiffuserHomeDestination.route) },
                            navigateToSwapFragrance = { swapFragranceActionType ->
                                val args = DiffuserControlCarDestination.SubDestinations.SwapFragranceDestination.SwapFragranceArgs(swapFragranceActionType = swapFragranceActionType)
                                navController.navigate(DiffuserControlCarDestination.SubDestinations.SwapFragranceDestination.getDestination(args))
                            },
                            // The control graph's insert-fragrance destination is the swap screen in its insert mode.
                            navigateToInsertNewFragrance = {
                                val args = DiffuserControlCarDestination.SubDestinations.SwapFragranceDestination.SwapFragranceArgs(swapFragranceActionType = SwapFragranceActionType.INSERT_FRAGRANCE)
                                navController.navigate(DiffuserControlCarDestination.SubDestinations.SwapFragranceDestination.getDestination(args))
                            },
                            carDiffuserController,
                            diffuserId,
                            actionOnInitialConnection = actionOnInitialConnection,
                        )
                    }
                } else {
                    // This screen uses the same leave behaviour as the immersive one, and its
                    // settings icon leads to the same diffuser home route.
                    DiffuserControlMainCarScreen(
                        leaveDiffuserController = { navigator?.leaveCarDiffuserControl(); carDiffuserController.setIsCallActionOnInitialRedirectReady(true) },
                        onSettingsIconClicked = { navController.navigate(DiffuserHomeDestination.route) },
                        onSwapFragrance = { swapFragranceActionType ->
                            val args = DiffuserControlCarDestination.SubDestinations.SwapFragranceDestination.SwapFragranceArgs(swapFragranceActionType = swapFragranceActionType)
                            navController.navigate(DiffuserControlCarDestination.SubDestinations.SwapFragranceDestination.getDestination(args))
                        },
                        // The info screen starts the update it finds while this flag is set.
                        onUpdateNowClicked = {
                            carDiffuserController.updateStartFirmwareUpdateState(true)
                            navController.navigate(DiffuserHomeDestination.SubDestinations.DiffuserInfo.route)
                        },
                        carDiffuserController = carDiffuserController,
                        diffuserID = diffuserId,
                        actionOnInitialConnection = actionOnInitialConnection,
                    )
                }
            }
        }

        // The declared arguments let parseArgs below read the action type from the back-stack
        // entry.
        composable(
            route = DiffuserControlCarDestination.SubDestinations.SwapFragranceDestination.route,
            arguments = DiffuserControlCarDestination.SubDestinations.SwapFragranceDestination.arguments,
            transition = NavGraphTransitionDefaults.slideHorizontal,
        ) { backStackEntry ->
            CompositionLocalProvider(
                LocalViewModelStoreOwner provides viewModelStoreOwner,
            ) {
                // This uses the same session-scoped lookup by diffuserId as the main destination.
                val carDiffuserController =
                    UserSessionScope.getOrCreateScope().get<CarConnectionsManager>()
                        .getOrCreateCarConnectionManager(diffuserId)

                // For example, if the main screen opened this screen in insert mode, parseArgs
                // yields INSERT_FRAGRANCE as the initial action. Going back pops this entry off
                // the stack.
                DiffuserSwapFragranceCarScreen(
                    initialSwapFragranceActionType = DiffuserControlCarDestination.SubDestinations.SwapFragranceDestination.parseArgs(
                        backStackEntry
                    ).swapFragranceActionType,
                    onNavigateBack = { navController.popBackStack() },
                    carDiffuserController = carDiffuserController
                )
            }
        }
    }
}
