/*
 * Runs crash reporting as a feature. start saves the current default uncaught-exception handler
 * and installs a CrashReporter, and stop puts the saved handler back.
 */
package unnamed

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean

internal class CrashFeature(
    private val sdkCore: SdkCore,
) : Feature {

    private val started = AtomicBoolean(false)

    private val featureName = CRASH_FEATURE_NAME
    override val name: String
        get() = featureName

    private var defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

    override fun start(appContext: Context) {
        installHandler(appContext)
        started.set(true)
    }

    fun installHandler(context: Context) {
        // The handler is read before install so that restoreDefaultHandler puts back the handler
        // that was active before the reporter, not the reporter itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        CrashReporter(sdkCore, context).install()
    }


    fun restoreDefaultHandler() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler)
    }

    override fun stop() {
        restoreDefaultHandler()
        started.set(false)
    }
    companion object {
        const val CRASH_FEATURE_NAME = "crash"
    }

}
