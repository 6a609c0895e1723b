/*
 * Tracks open focus interactions as a FlowCollector, adding each Focus and removing the Focus an
 * Unfocus refers to.
 */
package unnamed

import androidx.compose.runtime.MutableState

class FocusStateCollector(
    val list: MutableList<FocusInteraction>,
    val isFocused: MutableState<Boolean>,
) : FlowCollector<FocusInteraction> {
    suspend fun handleInteraction(interaction: FocusInteraction) {
        when (interaction) {
            is FocusInteraction.Focus -> list.add(interaction)
            is FocusInteraction.Unfocus -> list.remove(interaction.focus)
        }
        // Focus stays true while any Focus remains unmatched.
        isFocused.value = list.isNotEmpty()
    }

    override suspend fun emit(value: FocusInteraction) {
        handleInteraction(value)
    }
}
