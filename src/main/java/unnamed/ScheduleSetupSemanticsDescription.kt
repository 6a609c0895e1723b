/*
 * Hands the semantics receiver and its text to dcf.b0.
 */
package unnamed

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

class ScheduleSetupSemanticsDescription(
    val text: String
) {

    fun SemanticsPropertyReceiver.applySemantics() {
        dcf.b0(this, text)
    }
}
