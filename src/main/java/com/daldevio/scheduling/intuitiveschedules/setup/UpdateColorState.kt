/*
 * Color-picker callback that hands each new HsvColor to setPickerColor on the held MutableState.
 * That state object is supplied by the caller, so anything reading it shares the update.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.runtime.MutableState
import com.godaddy.android.colorpicker.HsvColor

class UpdateColorState(
    private val colorState: MutableState<HsvColor>
) : (HsvColor) -> Unit {
    override fun invoke(color: HsvColor) {
        onColorChanged(color)
    }

    private fun onColorChanged(newColor: HsvColor) {
        colorState.setPickerColor(newColor)
    }
}
