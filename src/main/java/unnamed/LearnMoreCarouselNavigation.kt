/*
 * Describes a typed navigation destination for a learn-more carousel whose arguments are a device
 * id and a hardware version. buildRoute puts the encoded arguments into one path segment after the
 * base route. The nested NavigationType turns that segment back into an object by URI-decoding it
 * and parsing JSON with Gson, and it stores and reads the object in a Bundle as a Parcelable.
 * decodeArgs reads the same key from a back stack entry.
 */
package unnamed

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.google.gson.Gson
import kotlinx.parcelize.Parcelize

object LearnMoreCarouselNavigation: TypedDestination<LearnMoreCarouselNavigation.LearnMoreCarouselArgs>() {

    private const val BASE_ROUTE = "LearnMoreCarousel"
    private const val KEY_LEARN_MORE_CAROUSEL_ARGS = "learnMoreCarouselArgs"

    /**
     * The placeholder name must match KEY_LEARN_MORE_CAROUSEL_ARGS so that the segment binds to
     * the argument declared below.
     */
    override val routeTemplate: String =
        "LearnMoreCarousel/{learnMoreCarouselArgs}"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument(KEY_LEARN_MORE_CAROUSEL_ARGS) {
                type = LearnMoreCarouselArgs.NavigationType
            },
        )

    override fun buildRoute(args: LearnMoreCarouselArgs?): String {
        // A null argument fails at once with IllegalArgumentException and never produces a route.
        requireNotNull(value = args) { "This destination requires arguments" }
        // Uri.Builder gives a relative "LearnMoreCarousel/<segment>" path, and appendPath
        // percent-encodes the segment.
        return Uri.Builder()
            .path(BASE_ROUTE)
            .appendPath(encodeArgs(args = args))
            .build()
            .toString()
    }

    fun decodeArgs(backStackEntry: NavBackStackEntry): LearnMoreCarouselArgs {
        // Throws a NullPointerException if the entry carries no argument bundle.
        val bundle = backStackEntry.arguments!!

        // From API 33 the class-typed getParcelable is used. Older versions use the deprecated
        // call with a safe cast. In both cases a missing or mistyped value becomes null, and the
        // trailing !! then throws.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getParcelable(
                KEY_LEARN_MORE_CAROUSEL_ARGS,
                LearnMoreCarouselArgs::class.java)
        } else {
            @Suppress("DEPRECATION")
            bundle.getParcelable<Parcelable>(KEY_LEARN_MORE_CAROUSEL_ARGS) as? LearnMoreCarouselArgs
        }!!
    }

    @Parcelize
    data class LearnMoreCarouselArgs(
        val deviceId: String,
        val hwVersion: String
    ) : DestinationArgs, Parcelable {

        companion object NavigationType : NavTypeBase<LearnMoreCarouselArgs>(
            serializeAsValue = false
        ) {
            override fun parseValue(value: String): LearnMoreCarouselArgs {
                // The value is URI-decoded before Gson parses it. Malformed JSON makes Gson throw
                // instead of returning null.
                return Gson().fromJson(Uri.decode(value), LearnMoreCarouselArgs::class.java)
            }

            override fun put(bundle: Bundle, key: String, value: LearnMoreCarouselArgs) {
                bundle.putParcelable(key, value)
            }

            override fun get(bundle: Bundle, key: String): LearnMoreCarouselArgs? =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getParcelable(key, LearnMoreCarouselArgs::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    bundle.getParcelable<Parcelable>(key) as? LearnMoreCarouselArgs
                }
        }
    }
}
