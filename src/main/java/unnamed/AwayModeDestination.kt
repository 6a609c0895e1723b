/*
 * Describes the away-mode navigation destination, whose route carries a diffuser id and a model
 * number as path segments. buildRoute turns the arguments into that path, and fromBackStackEntry
 * reads them back, so both must agree with the route template and the argument types declared
 * here.
 */
package unnamed

import android.net.Uri
import androidx.navigation.NavType
import androidx.navigation.navArgument

object AwayModeDestination : TypedDestination<AwayModeDestination.AwayModeDestinationArgs>() {
    private const val BASE_ROUTE = "AwayMode"
    private const val KEY_DIFFUSER_ID = "diffuserId"
    private const val KEY_DIFFUSER_MODEL = "diffuserModel"

    override val route: String =
        "$BASE_ROUTE/{$KEY_DIFFUSER_ID}/{$KEY_DIFFUSER_MODEL}"

    override val arguments =
        listOf(
            navArgument(KEY_DIFFUSER_ID) { type = NavType.StringType },
            navArgument(KEY_DIFFUSER_MODEL) { type = NavType.IntType },
        )

    data class AwayModeDestinationArgs(
        val diffuserId: String,
        val diffuserModel: DiffuserModel
    ) : DestinationArgs

    /**
     * The nullable cast lets a null reach buildRoute, which then throws. Arguments of any other
     * DestinationArgs type throw ClassCastException.
     */
    override fun createRoute(arguments: DestinationArgs?) = buildRoute(arguments as AwayModeDestinationArgs?)

    fun buildRoute(args: AwayModeDestinationArgs?): String {
        args ?: throw IllegalArgumentException("This destination requires arguments")
        return Uri.Builder()
            .path(BASE_ROUTE)
            .appendPath(args.diffuserId)
            .appendPath(args.diffuserModel.ordinal.toString())
            .build()
            .toString()
    }

    fun fromBackStackEntry(backStackEntry: androidx.navigation.NavBackStackEntry): AwayModeDestinationArgs {
        val arguments = backStackEntry.arguments!!
        val id = arguments.getString(KEY_DIFFUSER_ID)!!
        val model = DiffuserModel.entries[arguments.getInt(KEY_DIFFUSER_MODEL)]
        return AwayModeDestinationArgs(id, model)
    }
}
