/*
 * Forwards app log calls to a Datadog logger with network info enabled, tagging each entry with a
 * fixed app version and, while one is set, the user email. setUserEmail and removeUserEmail only
 * change what later log calls attach.
 */
package unnamed

import android.util.Log
import com.datadog.android.log.Logger
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.AppLogger

class DatadogAppLogger : AppLogger {
    /**
     * Read once when the logger is created, so a later flag change has no effect on this instance.
     */
    private val datadogEnabled = FeatureFlags.Remote.isDatadogLoggingEnabled
    private var userEmail: String? = null
    private val logger = Logger.Builder()
        .setNetworkInfoEnabled(true)
        .setService("com.example.android")
        .setName("mobile_app_android")
        .build()

    override fun log(
        priority: Int,
        tag: String?,
        message: String,
        t: Throwable?,
    ) {
        if (!datadogEnabled) return

        val metadata = mutableMapOf<String, String>(
            "app_version" to "3.11.9 (0)",
        )
        if (userEmail != null) {
            metadata["email"] = userEmail!!
        }
        // Priorities other than these six Android levels match no branch and log nothing.
        when (priority) {
            Log.VERBOSE -> logger.v(message, t, metadata)
            Log.DEBUG -> logger.d(message, t, metadata)
            Log.INFO -> logger.i(message, t, metadata)
            Log.WARN -> logger.w(message, t, metadata)
            Log.ERROR -> logger.e(message, t, metadata)
            Log.ASSERT -> logger.wtf(message, t, metadata)
        }
    }

    override fun removeUserEmail() {
        userEmail = null
    }

    override fun setUserEmail(email: String) {
        userEmail = email
    }
}
