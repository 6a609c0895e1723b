package com.daldevio.baseui.utility

import android.net.Uri
import android.os.Parcelable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDeepLink
import androidx.navigation.NamedNavArgument
import com.google.gson.Gson
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json as JsonFormat

/**
 * A class that defines a destination in the app.
 * This class is responsible for defining the route, arguments, deep links, and destination.
 */
abstract class Destination<T : RouteArgs> {
    /**
     * The route of the destination.
     */
    abstract val route: String

    /**
     * The arguments of the destination.
     */
    open val arguments: List<NamedNavArgument>
        get() = emptyList()

    /**
     * The deep links of the destination.
     */
    open val deepLinks: List<NavDeepLink>
        get() = emptyList()

    /**
     * Parse the arguments from the back stack entry.
     */
    open fun parseArgs(backStackEntry: NavBackStackEntry): T? {
        // Null by default, for destinations that take no arguments.
        return null
    }

    /**
     * Get the destination with the arguments.
     */
    open fun getDestination(args: T? = null): String {
        return route
    }

    /**
     * Gson form of the args as one route segment; the args' NavType.parseValue reverses it (Uri.decode + Gson).
     */
    fun encodeArgs(args: RouteArgs): String = Uri.encode(Gson().toJson(args))

    inline fun <reified T> argsToJson(args: T): String where T : Parcelable, T : RouteArgs {
        // Percent-encoding lets the JSON sit inside a route string without its characters breaking
        // the route.
        return Uri.encode(JsonFormat.encodeToString(args))
    }

    inline fun <reified T> argsFromJson(args: String): T where T : Parcelable, T : RouteArgs {
        // Reverses argsToJson: URI-decode first, then parse the JSON.
        return JsonFormat.decodeFromString(Uri.decode(args))
    }
}
