/*
 * Switches to a four-step sheet in three ordered steps. It hides the current sheet, hands the new
 * type to the callback that readSheetTypeCallback gets from the State, and then shows the
 * four-step sheet.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.compose.runtime.State
import com.daldevio.designsystem.components.bottomsheet.FourStepModalBottomSheetStateWrapper
import com.daldevio.scheduling.intuitiveschedulesversion2.overview.ManageSchedulesBottomSheetType
import kotlin.reflect.KFunction

internal fun showFourStepBottomSheet(
    hideBottomSheet: () -> Unit,
    sheetType: ManageSchedulesBottomSheetType,
    fourStepModalBottomSheetState: FourStepModalBottomSheetStateWrapper,
    updateCurrentFourStepBottomSheetType: State<KFunction<Unit>>,
) {
    hideBottomSheet()
    // The type is handed on before show() is called, so the new type is already stored when the
    // sheet opens.
    readSheetTypeCallback(updateCurrentFourStepBottomSheetType)(sheetType)
    fourStepModalBottomSheetState.show()
}
