/*
 * Navigation destination for a fragrance setup screen that takes a device id as one path segment.
 * getDestination hands its args to buildPath, which rejects null and appends deviceId to the base
 * route, filling the {deviceId} placeholder in route.
 */
package unnamed

import android.net.Uri
import com.daldevio.baseui.utility.Destination

internal object ManualRightControlEducationPlusRoute : Destination<FragranceSetupDestination.FragranceSetupArgs>() {
    private const val BASE_MANUAL_RIGHT_CONTROL_EDUCATION_PLUS_ROUTE = "FragranceSetup/ManualRightControlEducationPlusScreen"

    override val route: String = "$BASE_MANUAL_RIGHT_CONTROL_EDUCATION_PLUS_ROUTE/{deviceId}"

    override fun getDestination(args: FragranceSetupDestination.FragranceSetupArgs?): String = buildPath(args)

    /**
     * For example, deviceId abc gives FragranceSetup/ManualRightControlEducationPlusScreen/abc,
     * and appendPath encodes the id as a single segment.
     */
    fun buildPath(args: FragranceSetupDestination.FragranceSetupArgs?): String {
        val stringBuilder: Uri.Builder
        if (args == null) {
            throw IllegalArgumentException("This destination requires arguments")
        }
        stringBuilder = Uri.Builder().path(BASE_MANUAL_RIGHT_CONTROL_EDUCATION_PLUS_ROUTE).appendPath(args.deviceId)
        return stringBuilder.build().toString()
    }
}
