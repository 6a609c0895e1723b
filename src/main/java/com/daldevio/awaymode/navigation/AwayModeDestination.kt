/*
 * Defines the parameterized away-mode route and converts between its arguments and a navigable
 * path. getDestination encodes the diffuser id and DiffuserModel ordinal as path segments, and
 * parseArgs reads them back from a back stack entry. AwayModeMain gives the fixed route of the
 * screen inside this graph.
 */
package com.daldevio.awaymode.navigation

import android.net.Uri
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.EmptyArgs
import com.daldevio.baseui.utility.RouteArgs

object AwayModeDestination : Destination<AwayModeDestination.AwayModeDestinationArgs>() {

    data class AwayModeDestinationArgs(
        val diffuserId: String,
        val diffuserModel: DiffuserModel,
    ) : RouteArgs

    /**
     * Expands to "AwayMode/{diffuserId}/{diffuserModel}"; these placeholder names must match the
     * keys used in arguments and parseArgs.
     */
    override val route: String = "${BASE_ROUTE}/{$KEY_DIFFUSER_ID}/{$KEY_DIFFUSER_MODEL}"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument(KEY_DIFFUSER_ID) { type = NavType.StringType },
            navArgument(KEY_DIFFUSER_MODEL) { type = NavType.IntType },
        )

    override fun getDestination(args: AwayModeDestinationArgs?): String {
        if (args == null) {
            throw IllegalArgumentException("This destination requires arguments")
        }
        // For id "abc" and a model with ordinal 2 this yields "AwayMode/abc/2"; appendPath
        // percent-encodes each segment, so an id containing "/" stays one segment.
        return Uri.Builder()
            .path(BASE_ROUTE)
            .appendPath(args.diffuserId)
            .appendPath(args.diffuserModel.ordinal.toString())
            .build()
            .toString()
    }

    override fun parseArgs(backStackEntry: NavBackStackEntry): AwayModeDestinationArgs {
        return backStackEntry.arguments!!.let {
            // The model travels as its ordinal, so reordering DiffuserModel entries changes which
            // model a path maps to, and an out-of-range int throws.
            AwayModeDestinationArgs(
                diffuserId = it.getString(KEY_DIFFUSER_ID)!!,
                diffuserModel = DiffuserModel.entries[it.getInt(KEY_DIFFUSER_MODEL)]
            )
        }
    }

    /**
     * Being const, these are inlined, so route above sees their values despite being declared
     * later.
     */
    private const val BASE_ROUTE = "AwayMode"
    private const val KEY_DIFFUSER_ID = "diffuserId"
    private const val KEY_DIFFUSER_MODEL = "diffuserModel"

    object SubDestinations {
        object AwayModeMain : Destination<EmptyArgs>() {
            override val route: String = "AwayMode/Main"
        }
    }
}
