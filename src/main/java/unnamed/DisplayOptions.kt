/*
 * Immutable display settings, each parameter with a default so callers override only what differs.
 */
package unnamed

class DisplayOptions(
    val enabled: Boolean = true,
    val visible: Boolean = true,
    val dense: Boolean = true,
    val columns: Int = 4,
    val policy: PerformancePolicy = PerformancePolicy.RESPECT_PERFORMANCE
)
