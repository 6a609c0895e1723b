/*
 * Forwards every slider value, unchanged, to the wrapped callback so that a method reference can
 * be passed in its place.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

class SliderValueChangeAdapter(
    private val onSliderValueChange: (Float) -> Unit,
) {
    fun onValueChange(value: Float) {
        onSliderValueChange.invoke(value)
    }
}
