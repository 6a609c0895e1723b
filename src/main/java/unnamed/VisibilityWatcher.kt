/*
 * Clears the bottom-sheet type to null when visibility is Hidden. Any other visibility value
 * leaves it unchanged.
 */
package unnamed

import androidx.compose.runtime.MutableState

class VisibilityWatcher(private val state: MutableState<DiffuserListBottomSheetType?>) {
    suspend operator fun invoke(value: ScreenVisibility) {
        if (value == ScreenVisibility.Hidden) {
            state.setDiffuserListSheetType(null)
        }
    }
}
