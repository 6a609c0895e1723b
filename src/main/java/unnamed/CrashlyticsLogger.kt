package unnamed

import android.util.Log
import com.daldevio.base.logging.AppLogger
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Implementation of [AppLogger] that forwards error and info messages to the crash reporter.
 */
internal class CrashlyticsLogger(
    private val crashlyticsClient: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
) : AppLogger {

    /**
     * Does nothing, so no user email reaches the crash reporter.
     */
    override fun setUserEmail(email: String) {
    }

    override fun removeUserEmail() {
    }

    override fun log(
        priority: Int,
        tag: String?,
        message: String,
        tr: Throwable?
    ) {
        // Only errors and info messages are forwarded
        if (priority == Log.ERROR || priority == Log.INFO) {
            // Other priorities are dropped along with their throwables. A null tag logs as "null".
            crashlyticsClient.log("$tag: $message")
            if (tr != null) {
                crashlyticsClient.recordException(tr)
            }
        }
    }
}
