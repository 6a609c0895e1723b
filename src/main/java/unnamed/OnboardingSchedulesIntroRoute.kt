package unnamed

import android.net.Uri

object OnboardingSchedulesIntroRoute : TypedDestination<OnboardingSchedulesIntroRoute.SchedulesIntroArgs>() {
    private const val BASE_ROUTE = "OnboardingSchedulesIntro"
    private const val KEY_DEVICE_ID = "deviceId"

    data class SchedulesIntroArgs(val deviceId: String) : DestinationArgs

    override val route: String = "$BASE_ROUTE/{deviceId}"

    /**
     * KEY_DEVICE_ID must match the {deviceId} placeholder in route, or the argument will not be
     * filled.
     */
    override val arguments
        get() = listOf(NavArgumentFactory.create(KEY_DEVICE_ID) { navArgument -> navArgument.type = NavTypeBase.STRING })

    override fun buildPath(args: SchedulesIntroArgs?): String {
        val stringBuilder: Uri.Builder
        if (args == null) {
            throw IllegalArgumentException("This destination requires arguments")
        }
        // appendPath encodes the id, so "a/b" stays one segment, "a%2Fb".
        stringBuilder = Uri.Builder().path(BASE_ROUTE).appendPath(args.deviceId)
        return stringBuilder.build().toString()
    }
}
