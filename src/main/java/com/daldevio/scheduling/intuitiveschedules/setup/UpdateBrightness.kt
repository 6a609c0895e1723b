/*
 * Slider callback that turns each Int into a copy of the captured settings with only brightness
 * changed, then sends it to function. No range check is made here; for example, 150 is forwarded
 * as 150.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings

class UpdateBrightness(
    private val function: (DiffuserLightSettings) -> Unit,
    private val settings: DiffuserLightSettings
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        onBrightnessChanged(value)
    }

    private fun onBrightnessChanged(brightness: Int) {
        function(
            settings.copy(
                brightness = brightness
            )
        )
    }
}
