/*
 * Implements the lifecycle hooks with a fresh default AppConfig per call and start and stop bodies
 * that do nothing.
 */
package unnamed

import android.content.Context

class AppLifecycleHandler : LifecycleHooks {
    override fun getConfig() = AppConfig()

    override fun start(context: Context) {

    }

    override fun stop(context: Context) {

    }
}
