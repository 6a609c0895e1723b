/*
 * Passes the requested sheet type and the shared type state to setSheetType before calling show on
 * the sheet wrapper, so the type is set first.
 */
package com.daldevio.android.main

import androidx.compose.runtime.MutableState
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import unnamed.BottomSheetType

internal fun showBottomSheetAndSetType(
    sheetType: BottomSheetType,
    bottomSheetState: ModalBottomSheetStateWrapper,
    currentBottomSheetType: MutableState<BottomSheetType?>,
) {
    setSheetType(currentBottomSheetType, sheetType)
    bottomSheetState.show()
}
