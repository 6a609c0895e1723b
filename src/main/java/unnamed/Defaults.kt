/*
 * Exposes a static identity function that returns its Int argument unchanged.
 */
package unnamed

internal abstract class Defaults {
    companion object {
        @JvmStatic
        fun identity(noOwner: Int): Int = noOwner
    }
}
