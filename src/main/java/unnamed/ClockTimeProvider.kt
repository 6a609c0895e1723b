/*
 * Pairs the fixed start of a time range with the current system time in milliseconds.
 */
package unnamed

class ClockTimeProvider(val clock: TimeRange) : TimeProvider {
    override fun start(): Long = clock.start

    override fun now() = System.currentTimeMillis()
}
