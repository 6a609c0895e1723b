/*
 * Stores the requested screen sheet type in the shared mutable state and then shows the modal
 * sheet. The type is written before show(), so the stored type already matches when the sheet
 * opens.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.compose.runtime.MutableState
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper

internal fun showScreenBottomSheet(
    sheetType: SchedulesOverviewScreenBottomSheetType,
    bottomSheetState: ModalBottomSheetStateWrapper,
    currentBottomSheetType: MutableState<SchedulesOverviewScreenBottomSheetType>,
) {
    updateScreenBottomSheetType(
        currentBottomSheetType,
        sheetType,
    )
    bottomSheetState.show()
}
