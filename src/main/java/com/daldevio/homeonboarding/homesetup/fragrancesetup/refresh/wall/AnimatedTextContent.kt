/*
 * Draws the setup info template inside an animated-visibility scope. Title and description are
 * chosen from the flow's device type and the current UI state, and the body text alignment comes
 * from two flags on that same state.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.wall

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.style.TextAlign
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import unnamed.FragranceSetupInfoTemplate
import unnamed.FragranceSetupWallUiState

class AnimatedTextContent(
    private val flow: HomeSetupFlow,
    private val state: State<FragranceSetupWallUiState>
) {
    @Composable
    fun AnimatedVisibilityScope.Content() {
        val title = titleTextFor(flow.deviceType, state.readUiStateDelegate())
        val description = descriptionTextFor(flow.deviceType, state.readUiStateDelegate())
        val uiData = state.readUiStateDelegate()

        // Center only when both flags are true; for example, enabled but not allowed gives Left.
        // Only contentTextAlign varies, because textAlign below is always Left.
        val contentTextAlign = if (uiData.isCenterAlignEnabled() && uiData.isCenterAlignAllowed()) {
            TextAlign.Center
        } else {
            TextAlign.Left
        }

        FragranceSetupInfoTemplate(
            title = title,
            descriptionText = description,
            textAlign = TextAlign.Left,
            contentTextAlign = contentTextAlign
        )
    }
}
