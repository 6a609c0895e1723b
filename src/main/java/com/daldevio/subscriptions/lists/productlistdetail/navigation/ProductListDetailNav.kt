package com.daldevio.subscriptions.lists.productlistdetail.navigation

import androidx.lifecycle.ViewModelStoreOwner
import androidx.navigation.NavGraphBuilder
import com.daldevio.designsystem.utility.NavigationCommand
import com.daldevio.designsystem.utility.SystemNavigationCommand
import com.daldevio.designsystem.utility.composable
import com.daldevio.subscriptions.common.SubscriptionsCoordinatorViewModel
import com.daldevio.subscriptions.lists.productlistdetail.ProductListDetailHostScreen
import org.koin.compose.viewmodel.koinViewModel

/**
 * Registers the product list detail in the graph that holds the lists tab; [viewModelStoreOwner] keeps the tab's
 * subscriptions coordinator, so a changed list reloads the lists overview. Back leaves through [onNavigationCommand].
 */
fun NavGraphBuilder.productListDetail(onNavigationCommand: (NavigationCommand) -> Unit, viewModelStoreOwner: ViewModelStoreOwner) {
    composable(ProductListDetailDestination.route, ProductListDetailDestination.arguments) {
        ProductListDetailHostScreen(
            ProductListDetailDestination.parseArgs(it),
            { onNavigationCommand(SystemNavigationCommand.NavigateBack) },
            koinViewModel<SubscriptionsCoordinatorViewModel>(viewModelStoreOwner = viewModelStoreOwner),
        )
    }
}
