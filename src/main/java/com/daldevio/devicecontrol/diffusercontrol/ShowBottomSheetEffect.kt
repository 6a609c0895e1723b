/*
 * Records the requested sheet type in the shared mutable state, then suspends while the wrapped
 * bottom sheet state is shown.
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.compose.runtime.MutableState

import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper

internal class ShowBottomSheetEffect(
    private val sheetType: FragranceControlSheetType,
    private val bottomSheetState: ModalBottomSheetStateWrapper,
    private val currentBottomSheetType: MutableState<FragranceControlSheetType>,
) {
    suspend operator fun invoke() {
        currentBottomSheetType.setSheetType(
            sheetType
        )
        // The type is already set here, so the shared state names the new sheet before show runs.
        bottomSheetState.show()
    }
}
