/*
 * Implements the setup hooks with empty start and stop callbacks and a default-constructed
 * SystemInfo as the config.
 */
package unnamed

import android.content.Context

class SetupCallbacks : SetupHooks {

    override fun onSetupStart(context: Context) {}

    override fun onSetupStop(context: Context) {}

    override fun createConfig(): SystemInfo {
        // Return default config
        return SystemInfo()
    }

}
