/*
 * Makes the same dcf.b0 call with this receiver and text.
 */
package unnamed

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

class ScheduleSetupSemanticsLabel(
    val text: String
) {

    fun SemanticsPropertyReceiver.applySemantics() {
        dcf.b0(this, text)
    }
}
