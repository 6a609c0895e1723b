/*
 * Defines a navigation route whose last segment is a device ID. The route pattern holds a
 * {deviceId} placeholder, and buildRoute fills in the concrete value.
 */
package unnamed

import android.net.Uri
import com.daldevio.baseui.utility.Destination

internal object ManualLeftControlEducationPlusDestination : Destination<FragranceSetupDestination.FragranceSetupArgs>() {

    override val route: String = "$BASE_MANUAL_LEFT_CONTROL_EDUCATION_PLUS_ROUTE/{deviceId}"

    override fun getDestination(args: FragranceSetupDestination.FragranceSetupArgs?): String = buildRoute(args)

    /**
     * For deviceId "abc", the result is "FragranceSetup/ManualLeftControlEducationPlus/abc".
     * appendPath encodes the segment, so a slash inside the ID cannot add a path level.
     */
    fun buildRoute(navArguments: FragranceSetupDestination.FragranceSetupArgs?): String {
        // Null arguments throw IllegalArgumentException, because the route cannot be built without
        // a device ID.
        requireNotNull(navArguments) { "This destination requires arguments" }
        return Uri.Builder()
            .path(BASE_MANUAL_LEFT_CONTROL_EDUCATION_PLUS_ROUTE)
            .appendPath(navArguments.deviceId)
            .build().toString()
    }

    private const val BASE_MANUAL_LEFT_CONTROL_EDUCATION_PLUS_ROUTE = "FragranceSetup/ManualLeftControlEducationPlus"
}
