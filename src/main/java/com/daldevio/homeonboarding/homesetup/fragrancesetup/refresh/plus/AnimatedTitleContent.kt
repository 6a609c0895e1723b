/*
 * Picks the title, the description and the description's alignment from the current
 * FragranceSetupMainScreenUIData in a Compose State, then hands them to
 * FragranceSetupInfoTemplate. Reading uiState.value inside this composable ties recomposition to
 * that state, so the texts change when either vial flag changes. All three choices test the same
 * pair of flags, so they flip together.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.plus

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import com.daldevio.base.utility.EMPTY

import com.daldevio.homeonboarding.R.string as DeviceSetupStringIds
import unnamed.FragranceSetupInfoTemplate
import unnamed.FragranceSetupMainScreenUIData

// Info text of the screen: once both vials are inserted the title is empty and the
// description changes and is centered.
class AnimatedTitleContent(
    private val uiState: State<FragranceSetupMainScreenUIData>
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // Read once so that every choice below sees the same snapshot.
        val data = uiState.value
        // Both flags must be true; with only one vial in, the initial title stays.
        val title = if (data.isFirstVialInserted() && data.isSecondVialInserted()) {
            String.EMPTY
        } else {
            stringResource(DeviceSetupStringIds.fragrance_setup_title_initial)
        }
        val description = if (data.isFirstVialInserted() && data.isSecondVialInserted()) {
            stringResource(DeviceSetupStringIds.fragrance_setup_description_both_vials_inserted)
        } else {
            stringResource(DeviceSetupStringIds.fragrance_setup_description_initial)
        }
        FragranceSetupInfoTemplate(
            title = title,
            description = description,
            titleTextAlign = TextAlign.Left,
            descriptionTextAlign = if (data.isFirstVialInserted() && data.isSecondVialInserted()) TextAlign.Center else TextAlign.Left
        )
    }
}
