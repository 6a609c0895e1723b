/*
 * Resolves the Application from any Context and starts ActivityTracker with it. Both entry points
 * log an error and do nothing if the application context is not an Application.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log

internal object SeldevelStarter {
    fun start(context: Context) {
        val app = context.applicationContext as? Application
        if (app == null) {
            Log.e("Seldevel", "no application context available")
            return
        }

        initialize(context)

        // After the callbacks are registered, an Activity passed as the context is reported as
        // resumed directly.
        ActivityTracker.apply {
            registerCallbacks(app)
            (context as? Activity)?.let {
                onActivityResumed(it)
            }
        }
    }

    fun initialize(context: Context) {
        val app = context.applicationContext as? Application
        if (app == null) {
            Log.e("Seldevel", "no application context available")
            return
        }

        ActivityTracker.initialize(app)
    }
}
