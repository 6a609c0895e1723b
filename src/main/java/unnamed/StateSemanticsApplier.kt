/*
 * Builds a semantics block that hands each receiver, together with the stored value, to
 * FocusSemanticsApplier.apply.
 */
package unnamed

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

class StateSemanticsApplier(
    private val value: yqa
) : (SemanticsPropertyReceiver) -> Unit {

    override fun invoke(receiver: SemanticsPropertyReceiver) {
        FocusSemanticsApplier.apply(receiver, value)
    }
}
