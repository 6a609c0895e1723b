/*
 * Switch callback that copies the captured settings with isActive replaced and passes the copy to
 * function. The settings are fixed at construction, so other fields come from that snapshot, and a
 * new instance is needed to reflect later changes.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings

class ToggleLightActive(
    private val function: (DiffuserLightSettings) -> Unit,
    private val settings: DiffuserLightSettings
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        onLightToggled(value)
    }

    private fun onLightToggled(active: Boolean) {
        function(
            settings.copy(
                isActive = active
            )
        )
    }
}
