/*
 * Hosts a nested navigation graph with one product list detail destination and provides
 * NATIVE_SUBSCRIPTIONS as the subscriptions flow to everything inside it. Commands the screen sets
 * on the wrapper come back through its callback to handleNavigationCommand. That function acts
 * only on system back: it pops the inner stack when it can and otherwise calls the caller's
 * onBackClick. The destination gets its view model from Koin with the host's args as parameters,
 * and it can ask the coordinator view model to reload when one is given.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import com.daldevio.designsystem.utility.NavControllerWrapper
import com.daldevio.designsystem.utility.NavHost
import com.daldevio.designsystem.utility.NavigationCommand
import com.daldevio.designsystem.utility.SystemNavigationCommand
import com.daldevio.designsystem.utility.composable
import com.daldevio.designsystem.utility.rememberNavControllerWrapper
import com.daldevio.subscriptions.SubscriptionsFlow
import com.daldevio.subscriptions.lists.productlistdetail.navigation.ProductListDetailDestination.ProductListDetailDestinationArgs
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf
import unnamed.CoordinatorViewModel
import unnamed.ProductListDetailGraphDestination
import unnamed.ProductListDetailRouteDestination
import unnamed.SubscriptionsFlowLocal

/**
 * With the default null coordinator, the detail screen's reload callback does nothing.
 */
@Composable
internal fun ProductListDetailHostScreen(
    args: ProductListDetailDestinationArgs,
    onBackClick: () -> Unit,
    coordinatorViewModel: CoordinatorViewModel? = null,
) {
    // The lambda receives each command set on the wrapper together with the underlying
    // NavController, which handleNavigateBack needs for navigateUp.
    val navController = rememberNavControllerWrapper { cmd, controller ->
        handleNavigationCommand(onBackClick, coordinatorViewModel, cmd, controller)
    }
    CompositionLocalProvider(
        SubscriptionsFlowLocal provides SubscriptionsFlow.NATIVE_SUBSCRIPTIONS
    ) {
        // The inner graph starts at the product list detail route and is registered under the
        // separate graph route.
        NavHost(
            navController,
            ProductListDetailRouteDestination.route,
            route = ProductListDetailGraphDestination.route,
        ) {
            // this is the NavGraphBuilder of the NavHost content lambda.
            buildProductListDetailNavGraph(
                args,
                navController,
                coordinatorViewModel,
                this,
            )
        }
    }
}

/**
 * Forwards every command unchanged; the filtering to NavigateBack happens in handleNavigateBack.
 */
private fun handleNavigationCommand(
    onBackClick: () -> Unit,
    coordinatorViewModel: CoordinatorViewModel?,
    cmd: NavigationCommand,
    controller: NavController,
) {
    handleNavigateBack(cmd, controller, onBackClick, coordinatorViewModel)
}

private fun buildProductListDetailNavGraph(
    args: ProductListDetailDestinationArgs,
    navController: NavControllerWrapper,
    coordinatorViewModel: CoordinatorViewModel?,
    navGraphBuilder: NavGraphBuilder,
) {
    // The wrapper's setNavigationCommand is passed as a function reference, so the destination can
    // emit commands without holding the wrapper itself.
    composableProductListDetail(
        navGraphBuilder,
        args,
        navController::setNavigationCommand,
        coordinatorViewModel,
    )
}

/**
 * function is the host's onBackClick, so the caller decides what leaving this nested graph means.
 */
private fun handleNavigateBack(
    cmd: NavigationCommand,
    controller: NavController,
    function: () -> Unit,
    coordinatorViewModel: CoordinatorViewModel?,
) {
    // Leaves the host screen only when the inner back stack could not handle the back navigation
    if (cmd is SystemNavigationCommand) when (cmd) {
        is SystemNavigationCommand.NavigateBack -> {
            // A true result ends handling here; onBackClick runs only when this returns false (navigateUp declines on the
            // graph's only destination).
            if (controller.navigateUp()) {
                return
            } else {
                function.invoke()
            }
        }
        else -> {}
    }
}

private fun composableProductListDetail(
    navGraphBuilder: NavGraphBuilder,
    args: ProductListDetailDestinationArgs,
    setNavigationCommand: (NavigationCommand) -> Unit,
    coordinatorViewModel: CoordinatorViewModel?,
) {
    // Registers the single destination under the route with that route's declared arguments.
    navGraphBuilder.composable(
        route = ProductListDetailRouteDestination.route,
        arguments = ProductListDetailRouteDestination.arguments,
    ) {
        // The args object captured from the host is handed to Koin as the view model's parameter
        // instead of being read from the back stack entry.
        val viewModel: ProductListDetailViewModel =
            koinViewModel(
                parameters = { parametersOf(args) }
            )
        // The first callback asks the lists overview to reload and does nothing when no coordinator was passed.
        // The second sends NavigateBack through the wrapper so that handleNavigateBack handles it.
        ProductListDetailScreen(
            { coordinatorViewModel?.forceReload(false) },
            { setNavigationCommand(SystemNavigationCommand.NavigateBack) },
            viewModel
        )
    }
}
