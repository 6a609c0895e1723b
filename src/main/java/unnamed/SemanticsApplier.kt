/*
 * Semantics block that calls focusRequest on the receiver with the value given at construction.
 */
package unnamed

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

class SemanticsApplier(
    private val focusRequester: yqa
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(p1: SemanticsPropertyReceiver) {
        p1.focusRequest(focusRequester)
    }
}
