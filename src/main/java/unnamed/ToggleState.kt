/*
 * Pairs an enabled flag with a count. DEFAULT is disabled with a count of zero.
 */
package unnamed

class ToggleState(
    val enabled: Boolean,
    val count: Int
) {
    companion object {
        val DEFAULT = ToggleState(false, 0)
    }
}
