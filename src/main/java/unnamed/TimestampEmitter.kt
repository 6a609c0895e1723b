/*
 * Sets the context menu state to Open at each position it receives.
 */
package unnamed

import androidx.compose.ui.geometry.Offset

internal class TimestampEmitter(private val state: ContextMenuState) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        state.setStatus(ContextMenuState.Status2.Open(offset))
    }
}
