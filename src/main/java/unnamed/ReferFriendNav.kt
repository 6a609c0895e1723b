/*
 * Adds the refer-a-friend destination to a navigation graph. Its route arguments are read from the
 * back stack entry and handed to the screen's Koin view model as email, first name and last name,
 * in that order. Back is forwarded as a navigate-back command.
 */
package unnamed

import androidx.navigation.NavGraphBuilder
import com.daldevio.designsystem.utility.NavigationCommand
import com.daldevio.designsystem.utility.SystemNavigationCommand
import com.daldevio.designsystem.utility.composable
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/** Settings -> refer a friend: the referral tabs for the user the destination's arguments name. */
fun NavGraphBuilder.addReferFriend(onNavigationCommand: (NavigationCommand) -> Unit) {
    composable(
        route = ReferFriendDestination.route,
        arguments = ReferFriendDestination.arguments,
    ) { backStackEntry ->
        val args = ReferFriendDestination.fromBackStackEntry(backStackEntry)
        // parametersOf is positional, so the view model's constructor must take these three values
        // in this order.
        ReferFriendScreen(
            onBackButtonClick = { onNavigationCommand(SystemNavigationCommand.NavigateBack) },
            viewModel = koinViewModel { parametersOf(args.email, args.firstName, args.lastName) },
        )
    }
}
