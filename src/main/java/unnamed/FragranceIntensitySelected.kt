/*
 * Handles an intensity choice by first clearing focus from whatever holds it, then passing the
 * chosen intensity to onIntensityChanged.
 */
package unnamed

import androidx.compose.ui.focus.FocusManager
import com.daldevio.base.entities.FragranceIntensity

class FragranceIntensitySelected(
    val focusManager: FocusManager,
    val onIntensityChanged: (FragranceIntensity) -> Unit
) {

    fun onIntensitySelected(newIntensity: FragranceIntensity) {
        focusManager.clearFocus()
        onIntensityChanged(newIntensity)
    }
}
