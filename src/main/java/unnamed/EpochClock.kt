/*
 * Returns the current Unix time in whole seconds, truncating milliseconds.
 */
package unnamed

class EpochClock {
    fun epochSeconds(): Long = System.currentTimeMillis() / 1000
}
