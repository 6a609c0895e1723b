package unnamed

import android.net.Uri

object AccountSettingsRoutes : TypedDestination<AccountSettingsRoutes.AccountSettingsArgs>() {
    private const val KEY_USER_EMAIL = "email"
    private const val BASE_ROUTE = "AccountSettings"
    override val route: String = "$BASE_ROUTE/{$KEY_USER_EMAIL}"
    override val arguments
        get() = ListFactory.listOf(
            NavArgumentFactory.navArgument(KEY_USER_EMAIL) {
                type = NavTypeBase.stringType
            })

    override fun buildRoute(args: AccountSettingsArgs?): String {
        requireNotNull(args) { "This destination requires arguments" }
        // appendPath encodes the email as a single path segment, so a '/' in it cannot add an
        // extra route segment.
        return Uri.Builder()
            .path(BASE_ROUTE)
            .appendPath(args.email)
            .build()
            .toString()
    }

    /**
     * Throws if the entry has no arguments or no email string.
     */
    fun parseArgs(backStackEntry: mcb): AccountSettingsArgs {
        return AccountSettingsArgs(
            backStackEntry.arguments!!
                .getString(KEY_USER_EMAIL)!!
        )
    }

    data class AccountSettingsArgs(val email: String) : DestinationArgs
}
