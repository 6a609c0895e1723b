/*
 * Renders the floating light controls container with the given settings and change callback. It
 * passes a HideSheetAction built over lightSelectorVisible as the container's hide callback.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.setup

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings

/**
 * Content of the floating container that shows the draggable light controls.
 */
class DraggableLightControlsContent(
    private val settings: DiffuserLightSettings,
    private val onSettingsChanged: (DiffuserLightSettings) -> Unit,
    private val lightSelectorVisible: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // remember keeps one HideSheetAction across recompositions of this call, so later
        // recompositions reuse the instance built from the first lightSelectorVisible it saw.
        val hideSheet = remember { HideSheetAction(lightSelectorVisible) }

        ScheduleSetupDraggableFloatingLightControlsContainer(
            lightSettings = settings,
            onSettingsChanged = onSettingsChanged,
            onHideSheet = hideSheet
        )
    }
}
