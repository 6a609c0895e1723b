/*
 * Opens the modal bottom sheet for a fixed type as a suspendable block: the type is recorded in
 * shared state and then the sheet is shown. The scope argument is unused.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.runtime.MutableState
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewScreenBottomSheetType
import kotlinx.coroutines.CoroutineScope

class ShowBottomSheetCoroutine(
    private val sheetType: SchedulesOverviewScreenBottomSheetType,
    private val bottomSheetState: ModalBottomSheetStateWrapper,
    private val currentBottomSheetType: MutableState<SchedulesOverviewScreenBottomSheetType?>
) : (suspend (CoroutineScope) -> Unit) {
    override suspend fun invoke(scope: CoroutineScope) {
        // Set before show() so the sheet type is already chosen as it appears.
        // HideBottomSheetCoroutine resets it to null.
        currentBottomSheetType.value = sheetType
        bottomSheetState.show()
    }
}
