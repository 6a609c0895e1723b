/*
 * Builds a semantics block that tags a node with the given string, so UI tests can find it with a
 * test-tag matcher such as onNodeWithTag.
 */
package unnamed

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag

class TestTagSemanticsApplier(
    private val testTag: String
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semanticsPropertyReceiver: SemanticsPropertyReceiver) {
        semanticsPropertyReceiver.testTag = testTag
    }
}
