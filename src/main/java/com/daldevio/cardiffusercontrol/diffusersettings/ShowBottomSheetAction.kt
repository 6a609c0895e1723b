/*
 * Suspending action run in a CoroutineScope for a given update result sheet type.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.runtime.MutableState
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import kotlinx.coroutines.CoroutineScope

class ShowBottomSheetAction(
    private val sheetType: DiffuserUpdateResultBottomSheetType,
    private val bottomSheetState: ModalBottomSheetStateWrapper,
    private val currentBottomSheetType: MutableState<DiffuserUpdateResultBottomSheetType?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        setUpdateResultSheetType(currentBottomSheetType, sheetType)
        // The sheet type is stored through setUpdateResultSheetType first, so
        // currentBottomSheetType already holds it when show begins.
        bottomSheetState.show()
    }
}
