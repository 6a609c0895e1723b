/*
 * Declares the account settings destination, whose route has one string email argument: buildRoute
 * turns AccountSettingsArgs into a path and parseArgs reads the email back.
 */
package unnamed

import android.net.Uri
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs

object AccountSettingsRoutes : Destination<AccountSettingsRoutes.AccountSettingsArgs>() {
    private const val KEY_USER_EMAIL = "email"
    private const val BASE_ROUTE = "AccountSettings"
    override val route: String = "$BASE_ROUTE/{$KEY_USER_EMAIL}"
    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument(KEY_USER_EMAIL) {
                type = NavType.StringType
            })

    fun buildRoute(args: AccountSettingsArgs?): String {
        requireNotNull(args) { "This destination requires arguments" }
        return Uri.Builder()
            .path(BASE_ROUTE)
            .appendPath(args.email)
            .build()
            .toString()
    }

    override fun getDestination(args: AccountSettingsArgs?): String = buildRoute(args)

    /**
     * Throws NullPointerException when the entry has no arguments bundle or no email string in it.
     */
    override fun parseArgs(backStackEntry: NavBackStackEntry): AccountSettingsArgs {
        return AccountSettingsArgs(
            backStackEntry.arguments!!
                .getString(KEY_USER_EMAIL)!!
        )
    }

    data class AccountSettingsArgs(val email: String) : RouteArgs
}
