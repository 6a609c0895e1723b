/*
 * Closes the four-step bottom sheet as a suspendable block. It drops the unsaved setup change,
 * hides the sheet, then reports a null sheet type through the callback held in a State.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.daldevio.designsystem.components.bottomsheet.FourStepModalBottomSheetStateWrapper
import kotlinx.coroutines.CoroutineScope
import unnamed.ScheduleSetupItemChange
import kotlin.reflect.KFunction1

class HideFourStepBottomSheetCoroutine(
    private val fourStepModalBottomSheetState: FourStepModalBottomSheetStateWrapper,
    private val latestUnSavedScheduleSetupData: MutableState<ScheduleSetupItemChange?>,
    private val updateCurrentFourStepBottomSheetType: State<KFunction1<ManageSchedulesBottomSheetType?, Unit>>
) : (suspend (CoroutineScope) -> Unit) {
    override suspend fun invoke(scope: CoroutineScope) {
        // Cleared before hiding, so the unsaved setup data does not outlive the sheet even if
        // hide() suspends.
        latestUnSavedScheduleSetupData.value = null
        fourStepModalBottomSheetState.hide()
        // The State is read at call time, so the latest callback runs rather than one captured at
        // construction.
        updateCurrentFourStepBottomSheetType.value.invoke(null)
    }
}
