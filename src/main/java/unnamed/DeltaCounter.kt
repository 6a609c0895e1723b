/*
 * A mutable running total; add takes negative deltas, and Int overflow wraps without error.
 */
package unnamed

data class DeltaCounter(
    var count: Int = 0,
) {
    fun add(delta: Int) {
        count += delta
    }
}
