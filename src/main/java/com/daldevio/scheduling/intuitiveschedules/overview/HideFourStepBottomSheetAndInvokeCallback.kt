/*
 * Hides the four-step bottom sheet, then reports through a callback that no four-step sheet type
 * is current.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.compose.runtime.State
import com.daldevio.designsystem.components.bottomsheet.FourStepModalBottomSheetStateWrapper
import kotlin.reflect.KFunction1

@Suppress("ClassName")
internal suspend fun hideFourStepBottomSheetAndInvokeCallback(
    fourStepModalBottomSheetState: FourStepModalBottomSheetStateWrapper,
    updateCurrentFourStepBottomSheetType: State<KFunction1<SchedulesOverviewScreenFourStepBottomSheetType?, Unit>>,
) {
    fourStepModalBottomSheetState.hide()
    // The callback is taken from the State at call time, so the latest one receives null, and only
    // after hide() has returned.
    readSheetTypeCallback(updateCurrentFourStepBottomSheetType)(null)
}
