/*
 * Checks whether the Alexa companion app is installed at or above a minimum version, and
 * recognises the app's own Alexa-linking deep links. isAlexaAppSupported queries PackageManager
 * with the overload that suits the running API level and logs its verdict. The URI helpers compare
 * paths and last segments against fixed strings. The object keeps no mutable state.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.i
import timber.log.Timber

object AlexaAppUtils : Loggable {
    override val domain: Domain = Domain.SMARTHOME
    override val fileName: String = "AlexaAppUtils"

    private val alexaCodeUri: Uri = Uri.parse("https://mobile.app.example/settings/alexa/link/alexa-code")
    private val appCodeUri: Uri = Uri.parse("https://mobile.app.example/settings/alexa/link/pura-code")
    private const val ALEXA_PACKAGE_NAME: String = "com.amazon.dee.app"
    private const val ALEXA_APP_SECTION_PATH: String = "settings/alexa"
    private const val ALEXA_APP_TARGET_ACTIVITY_NAME: String = "com.amazon.dee.app.ui.main.MainActivity"

    /**
     * The lowest version code of the Alexa app that is supported.
     */
    private const val REQUIRED_MINIMUM_VERSION_CODE: Int = 866607211

    @JvmStatic
    fun isAlexaAppSupported(context: Context): Boolean =
        try {
            val packageManager = context.packageManager
            // API 33 added the PackageInfoFlags overload, so older devices fall back to the
            // Int-flag call; when the package is absent, getPackageInfo throws
            // NameNotFoundException.
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(
                    ALEXA_PACKAGE_NAME,
                    PackageManager.PackageInfoFlags.of(0),
                )
            } else {
                packageManager.getPackageInfo(
                    ALEXA_PACKAGE_NAME,
                    0,
                )
            }
            // Before API 28 the version code is not checked.
            val isCompatible = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // longVersionCode exists only from API 28, so the check compares Longs there: an
                // installed code of 866607210 gives false, and 866607211 gives true.
                packageInfo.longVersionCode >= REQUIRED_MINIMUM_VERSION_CODE
            } else {
                packageInfo != null
            }
            Timber.i(this, "Is Alexa App supported: $isCompatible")
            isCompatible
        } catch (e: PackageManager.NameNotFoundException) {
            // Only a missing package is caught here; any other exception from the package lookup
            // propagates to the caller.
            Timber.i(this, "The Alexa App is not installed")
            false
        }

    fun getAlexaCodeUri(): Uri = alexaCodeUri

    fun getAppCodeUri(): Uri = appCodeUri

    /**
     * This is a substring test anywhere in the encoded path, so "/settings/alexa/link/alexa-code"
     * matches, and a URI with no path gives false.
     */
    fun isAlexaSettingsPath(uri: Uri) = uri.encodedPath?.contains(ALEXA_APP_SECTION_PATH) ?: false

    /**
     * Only the last path segment is compared, so the scheme, host and earlier segments are
     * ignored.
     */
    fun isAlexaCodeUri(uri: Uri) = uri.lastPathSegment == "alexa-code"

    fun isAppCodeUri(uri: Uri) = uri.lastPathSegment == "pura-code"
}
