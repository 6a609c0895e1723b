/*
 * Hides the modal bottom sheet as a suspendable block that takes a CoroutineScope, then clears the
 * shared sheet-type state; the scope argument is not used.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.runtime.MutableState
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewScreenBottomSheetType
import kotlinx.coroutines.CoroutineScope

class HideBottomSheetCoroutine(
    private val bottomSheetState: ModalBottomSheetStateWrapper,
    private val currentBottomSheetType: MutableState<SchedulesOverviewScreenBottomSheetType?>
) : (suspend (CoroutineScope) -> Unit) {
    override suspend fun invoke(scope: CoroutineScope) {
        bottomSheetState.hide()
        // Cleared only after hide() returns, so the type stays set while the sheet is being
        // hidden.
        currentBottomSheetType.value = null
    }
}
