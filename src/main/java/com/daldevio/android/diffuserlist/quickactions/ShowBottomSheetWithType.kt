/*
 * Opens the timer-conflict sheet for a given conflict type and records that type in shared state.
 */
package com.daldevio.android.diffuserlist.quickactions

import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.devicecontrol.diffusercontrol.TimerConflictType

/**
 * Internal function to show bottom sheet with conflict type.
 */
internal fun showBottomSheetWithType(
    sheetType: TimerConflictType,
    bottomSheetState: ModalBottomSheetStateWrapper,
    currentBottomSheetType: androidx.compose.runtime.MutableState<TimerConflictType?>
) {
    // The type is set before show(), so it is in place by the time the sheet opens.
    currentBottomSheetType.value = sheetType
    bottomSheetState.show()
}
