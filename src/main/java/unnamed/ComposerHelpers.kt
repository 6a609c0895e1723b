/*
 * Runs blocks through Composer.apply only under conditions read from the composer: g() gates each
 * block-taking helper, and the update helpers also compare D() with the new value and store it
 * through t first.
 */
package unnamed

import androidx.compose.runtime.Composer

internal object ComposerHelpers {
    fun asComposer(composer: Composer): Composer = composer
    fun onInsertEffect(composer: Composer, block: (Any?) -> Unit) {
        if (composer.g()) composer.apply<Unit, Any?>(Unit) { block(this) }
    }

    fun updateIfChanged(
        composer: Composer,
        newValue: Any?,
        block: (Any?, Any?) -> Unit,
    ) {
        if (composer.g() || composer.D() != newValue) {
            composer.t(newValue)
            composer.apply(newValue, block)
        }
    }

    fun updateIfChangedOrInserting(
        composer: Composer,
        newValue: Any?,
        block: (Any?, Any?) -> Unit,
    ) {
        val inserting = composer.g()
        if (inserting || composer.D() != newValue) {
            composer.t(newValue)
            // Here a true g() still records the value but skips the block.
            if (!inserting) composer.apply(newValue, block)
        }
    }
}
