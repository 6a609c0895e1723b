package unnamed

import android.net.Uri

object ManualLeftControlEducationPlusDestination : NavDestinationBase<FragranceSetupRoute.FragranceSetupArgs>() {

    /**
     * The placeholder matches the path segment that buildRoute appends, so deviceId can be read
     * back.
     */
    override val route: String = "$BASE_MANUAL_LEFT_CONTROL_EDUCATION_PLUS_ROUTE/{deviceId}"

    override fun buildRoute(navArguments: FragranceSetupRoute.FragranceSetupArgs?): String {
        // Null arguments throw IllegalArgumentException.
        requireNotNull(navArguments) { "This destination requires arguments" }
        return Uri.Builder()
            .path(BASE_MANUAL_LEFT_CONTROL_EDUCATION_PLUS_ROUTE)
            .appendPath(navArguments.deviceId)
            .build().toString()
    }

    private const val BASE_MANUAL_LEFT_CONTROL_EDUCATION_PLUS_ROUTE = "FragranceSetup/ManualLeftControlEducationPlus"
}
