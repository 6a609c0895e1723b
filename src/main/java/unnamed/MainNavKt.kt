/*
 * Adds a nested navigation graph under the Main route, with the Main route's arguments and deep
 * links. Its only destination, MainLauncher, is also its start destination, so entering Main
 * always shows MainScreen. The caller supplies the view models, the store owner and both
 * callbacks, and this code passes them on unchanged.
 */
package unnamed

import androidx.compose.runtime.CompositionLocalProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavGraphBuilder
import com.daldevio.android.core.AuthStateViewModel
import com.daldevio.android.core.PendingView
import com.daldevio.android.main.MainScreen
import com.daldevio.android.main.common.MainViewModel
import com.daldevio.designsystem.utility.NavigationCommand
import com.daldevio.designsystem.utility.composable
import com.daldevio.designsystem.utility.navigation

fun NavGraphBuilder.main(
    onPendingView: (PendingView?) -> Unit,
    onNavigationCommand: (NavigationCommand) -> Unit,
    mainViewModel: MainViewModel,
    authStateViewModel: AuthStateViewModel,
    viewModelStoreOwner: ViewModelStoreOwner
) {
    navigation(
        startDestination = AppNavRoutes.MainLauncher.route,
        route = AppNavRoutes.Main.route,
        arguments = AppNavRoutes.Main.arguments,
        deepLinks = AppNavRoutes.Main.deepLinks
    ) {
        composable(
            route = AppNavRoutes.MainLauncher.route
        ) {
            // The main screen resolves its view models from the shared store owner
            CompositionLocalProvider(
                LocalViewModelStoreOwner provides viewModelStoreOwner
            ) {
                // Navigation commands and pending views raised inside MainScreen go straight to
                // the callbacks given to main, so the caller handles them.
                MainScreen(
                    onNavigationCommand = onNavigationCommand,
                    onPendingView = onPendingView,
                    mainViewModel = mainViewModel,
                    authStateViewModel = authStateViewModel
                )
            }
        }
    }
}
