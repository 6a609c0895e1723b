/*
 * Holds one shared ProvidableLocal whose default value is a boxed unspecified color.
 */
package unnamed

abstract class DefaultProviders {
    companion object {
        val defaultProvider: ProvidableLocal = CompositionLocals.localOf(null, { ColorUtils.box(ColorUtils.Companion.unspecified()) }, 1, null)
    }
}
