package unnamed

import android.net.Uri
import com.daldevio.baseui.utility.Destination

/** The Plus model's last fragrance set-up step (the intensity button); the route carries the device id. */
internal object PlusFragranceSetupFinishDestination : Destination<FragranceSetupDestination.FragranceSetupArgs>() {
    private const val BASE_ROUTE = "FragranceSetup/PlusFragranceSetupFinish"

    override val route: String = "$BASE_ROUTE/{deviceId}"

    override fun getDestination(args: FragranceSetupDestination.FragranceSetupArgs?): String = buildPath(args)

    fun buildPath(args: FragranceSetupDestination.FragranceSetupArgs?): String {
        requireNotNull(args) { "This destination requires arguments" }
        return Uri.Builder().path(BASE_ROUTE).appendPath(args.deviceId).build().toString()
    }
}
