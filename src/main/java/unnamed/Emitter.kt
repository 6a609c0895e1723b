/*
 * Holds a duration with its time unit and builds a repeating EmitterConfig.
 */
package unnamed

import java.util.concurrent.TimeUnit

data class Emitter(val duration: Long, val timeUnit: TimeUnit) {
    fun withRepeatCount(repeatCount: Int): EmitterConfig {
        return EmitterConfig(this).repeatCount(repeatCount)
    }
}
