/*
 * Compose modifier node that adds scroll semantics to its layout node, building a ScrollAxisRange
 * from scrollState and reverseLayout and passing it to one of two calls chosen by drawOnTop.
 */
package unnamed

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.SemanticsModifierNode
import androidx.compose.ui.semantics.ScrollAxisRange
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

internal class ScrollbarModifierNode(
    var scrollState: ScrollState,
    var reverseLayout: Boolean,
    var thumbColor: g87,
    var enabled: Boolean,
    var drawOnTop: Boolean
) : Modifier.Node(), SemanticsModifierNode {

    override fun SemanticsPropertyReceiver.applySemantics() {
        dcf.z0(this, true)
        // The lambdas read scrollState each time the semantics are queried, so the range follows
        // scrolling, and a reassigned scrollState, without the range being rebuilt.
        val scrollRange = ScrollAxisRange(
            { scrollState.value.toFloat() },
            { scrollState.maxValue.toFloat() },
            reverseLayout
        )

        if (drawOnTop) {
            dcf.B0(this, scrollRange)
        } else {
            dcf.f0(this, scrollRange)
        }
    }
}
