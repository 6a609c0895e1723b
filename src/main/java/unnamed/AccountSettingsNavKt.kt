/*
 * Adds the account settings screen to a navigation graph. The extension delegates to a function
 * that registers a composable route with no transition, parses the entry's arguments, and creates
 * the view model through Koin with the parsed email. The screen's back and link clicks go to the
 * caller as navigation commands.
 */
package unnamed

import androidx.navigation.NavGraphBuilder
import com.daldevio.android.settings.account.AccountSettingsScreen
import com.daldevio.android.settings.account.AccountSettingsViewModel
import com.daldevio.designsystem.utility.NavGraphTransitionDefaults
import com.daldevio.designsystem.utility.NavigationCommand
import com.daldevio.designsystem.utility.SystemNavigationCommand
import com.daldevio.designsystem.utility.composable
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

fun NavGraphBuilder.addAccountSettings(onNavigationCommand: (command: NavigationCommand) -> Unit) {
    accountSettingsDestination(onNavigationCommand, this)
}

/**
 * The screen's navigation requests all go through onNavigationCommand, so the caller decides where
 * each one leads.
 */
fun accountSettingsDestination(
    onNavigationCommand: (NavigationCommand) -> Unit,
    navGraph: NavGraphBuilder,
) {
    navGraph.composable(
        route = AccountSettingsRoutes.route,
        arguments = AccountSettingsRoutes.arguments,
        transition = NavGraphTransitionDefaults.none,
    ) { backStackEntry ->
        val args = AccountSettingsRoutes.parseArgs(backStackEntry)
        // parametersOf hands the parsed email to Koin as a view model constructor parameter.
        val viewModel = koinViewModel<AccountSettingsViewModel>(
            parameters = { parametersOf(args.email) },
        )
        // Back leaves the screen; the link opens account settings on the web.
        AccountSettingsScreen(
            onBackPressed = { onNavigationCommand(SystemNavigationCommand.NavigateBack) },
            onUrlClick = { onNavigationCommand(NavigationEvent.ToAccountSettingsWeb) },
            viewModel = viewModel,
        )
    }
}
