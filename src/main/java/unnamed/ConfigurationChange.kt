/*
 * Carries an enabled flag and, only when built through the secondary constructor, the new
 * Configuration; otherwise configuration stays null.
 */
package unnamed

import android.content.res.Configuration

/**
 * Configuration Change Event
 */
class ConfigurationChange(
    val enabled: Boolean
) {
    var configuration: Configuration? = null
        private set

    constructor(
        enabled: Boolean,
        newConfig: Configuration
    ): this (enabled) {
        configuration = newConfig
    }

}
