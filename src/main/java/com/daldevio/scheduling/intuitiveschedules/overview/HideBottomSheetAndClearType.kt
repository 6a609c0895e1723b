/*
 * Closes a modal bottom sheet and then clears the remembered sheet type.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.compose.runtime.MutableState
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper

@Suppress("ClassName")
internal suspend fun hideBottomSheetAndClearType(
    bottomSheetState: ModalBottomSheetStateWrapper,
    currentBottomSheetType: MutableState<SchedulesOverviewScreenBottomSheetType?>,
) {
    // Suspends until hide() returns; if it throws or is cancelled, the clearing below never runs
    // and the type stays set.
    bottomSheetState.hide()
    updateScreenBottomSheetType(
        currentBottomSheetType,
        null
    )
}
