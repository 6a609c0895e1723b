/*
 * Defines the refer-a-friend navigation destination, whose one route argument is a ReferFriendArgs
 * value. buildRoute turns the args into a path segment. On navigation, the custom NavType
 * URI-decodes that segment, parses it as JSON with Gson, and stores the result in the back-stack
 * Bundle as a Parcelable. fromBackStackEntry then reads that Parcelable back out.
 */
package unnamed

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs
import com.google.gson.Gson

public object ReferFriendDestination : Destination<ReferFriendDestination.ReferFriendArgs>() {
    private const val BASE_ROUTE: String = "ReferFriend"
    private const val KEY_REFER_FRIEND_ARGS: String = "ReferFriendArgs"

    /**
     * The placeholder name must equal KEY_REFER_FRIEND_ARGS, or navigation will not bind the
     * segment to this argument.
     */
    override val route: String = "ReferFriend/{ReferFriendArgs}"

    override val arguments: List<NamedNavArgument> = listOf(
        navArgument(name = KEY_REFER_FRIEND_ARGS) {
            type = ReferFriendArgs.NavigationType
        }
    )

    public fun buildRoute(args: ReferFriendArgs?): String {
        // A null argument throws IllegalArgumentException before any route string is built.
        requireNotNull(args) { "This destination requires arguments" }

        // Produces, for example, "ReferFriend/<segment>"; appendPath percent-encodes the segment
        // so it fills the single placeholder in route.
        return Uri.Builder()
            .path(BASE_ROUTE)
            .appendPath(encodeArgs(args))
            .build()
            .toString()
    }

    public fun fromBackStackEntry(backStackEntry: NavBackStackEntry): ReferFriendArgs {
        // Both !! throw NullPointerException when the entry has no arguments, or when the stored
        // value is missing or not a ReferFriendArgs.
        return backStackEntry.arguments!!.let { bundle ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // API 33 and later offer the class-typed getParcelable; older versions use the
                // untyped call with a safe cast that yields null on a mismatch.
                bundle.getParcelable(KEY_REFER_FRIEND_ARGS, ReferFriendArgs::class.java)
            } else {
                bundle.getParcelable<Parcelable?>(KEY_REFER_FRIEND_ARGS) as? ReferFriendArgs
            }
        }!!
    }

    data class ReferFriendArgs(
        val email: String,
        val firstName: String?,
        val lastName: String?
    ) : RouteArgs, Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(
            dest: Parcel,
            flags: Int
        ) {
            // The write order must match the read order in
            // ReferFriendArgsCreator.createFromParcel.
            dest.writeString(email)
            dest.writeString(firstName)
            dest.writeString(lastName)
        }

        public companion object {
            @JvmField
            public val NavigationType: ReferFriendArgsNavType = ReferFriendArgsNavType()

            @JvmField
            public val CREATOR: Parcelable.Creator<ReferFriendArgs> = ReferFriendArgsCreator()
        }

        /**
         * Passing false marks the argument as non-nullable.
         */
        class ReferFriendArgsNavType : NavType<ReferFriendArgs>(false) {
            override fun put(
                bundle: Bundle,
                key: String,
                value: ReferFriendDestination.ReferFriendArgs
            ) {
                putParcelableValue(bundle, key, value)
            }

            override fun get(
                bundle: Bundle,
                key: String
            ): ReferFriendDestination.ReferFriendArgs? {
                return if (Build.VERSION.SDK_INT >= 33) {
                    bundle.getParcelable(key, ReferFriendDestination.ReferFriendArgs::class.java)
                } else {
                    bundle.getParcelable<Parcelable?>(key) as? ReferFriendDestination.ReferFriendArgs
                }
            }

            /**
             * Undoes the percent-encoding, then Gson maps the JSON fields by property name onto a
             * new ReferFriendArgs.
             */
            override fun parseValue(value: String): ReferFriendDestination.ReferFriendArgs {
                val unescaped: String = Uri.decode(value)
                return Gson().fromJson(unescaped, ReferFriendDestination.ReferFriendArgs::class.java)
            }

            fun putParcelableValue(
                bundle: Bundle,
                key: String,
                value: ReferFriendDestination.ReferFriendArgs
            ) {
                bundle.putParcelable(key, value)
            }
        }

        class ReferFriendArgsCreator : Parcelable.Creator<ReferFriendDestination.ReferFriendArgs> {
            /**
             * email uses !! because it was written non-null; the two name fields may read back as
             * null.
             */
            override fun createFromParcel(source: Parcel): ReferFriendDestination.ReferFriendArgs =
                ReferFriendDestination.ReferFriendArgs(source.readString()!!, source.readString(),
                    source.readString())

            override fun newArray(size: Int): Array<ReferFriendDestination.ReferFriendArgs?> {
                return arrayOfNulls(size)
            }
        }
    }
}
