/*
 * Switches to the four-step bottom sheet as a suspendable block. It runs the hide callback for the
 * other sheet, reports the new sheet type through the callback held in a State, then shows the
 * four-step sheet.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.runtime.State
import com.daldevio.designsystem.components.bottomsheet.FourStepModalBottomSheetStateWrapper
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KFunction1

class ShowFourStepBottomSheetCoroutine(
    private val hideBottomSheet: () -> Unit,
    private val sheetType: ManageSchedulesBottomSheetType,
    private val fourStepModalBottomSheetState: FourStepModalBottomSheetStateWrapper,
    private val updateCurrentFourStepBottomSheetType: State<KFunction1<ManageSchedulesBottomSheetType?, Unit>>
) : (suspend (CoroutineScope) -> Unit) {
    override suspend fun invoke(scope: CoroutineScope) {
        // This is a plain function, so the steps below wait only for it to return.
        hideBottomSheet.invoke()
        updateCurrentFourStepBottomSheetType.value.invoke(sheetType)
        fourStepModalBottomSheetState.show()
    }
}
