/*
 * Intensity-picker callback that clears Compose focus before the owner receives the new
 * FragranceIntensity. The value is passed through without validation or comparison to the previous
 * one.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.ui.focus.FocusManager
import com.daldevio.base.entities.FragranceIntensity

class ClearFocusOnIntensityChange(
    private val focusManager: FocusManager,
    private val onIntensityChanged: (FragranceIntensity) -> Unit
): (FragranceIntensity) -> Unit {
    override fun invoke(intensity: FragranceIntensity) {
        onIntensitySelected(intensity)
    }

    private fun onIntensitySelected(newIntensity: FragranceIntensity) {
        focusManager.clearFocus()
        onIntensityChanged(newIntensity)
    }
}
