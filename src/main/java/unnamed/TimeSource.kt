/*
 * Clock whose now() calls the assignable timeSource, defaulting to System.currentTimeMillis.
 */
package unnamed

internal object TimeSource {
    var timeSource: () -> Long = System::currentTimeMillis

    fun now(): Long {
        return timeSource.invoke()
    }
}
