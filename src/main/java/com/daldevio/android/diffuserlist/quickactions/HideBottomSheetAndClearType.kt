/*
 * Closes the timer-conflict sheet and forgets which conflict it showed, undoing
 * showBottomSheetWithType.
 */
package com.daldevio.android.diffuserlist.quickactions

import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.devicecontrol.diffusercontrol.TimerConflictType

/**
 * Internal function to hide bottom sheet and clear type.
 */
internal fun hideBottomSheetAndClearType(
    bottomSheetState: ModalBottomSheetStateWrapper,
    currentBottomSheetType: androidx.compose.runtime.MutableState<TimerConflictType?>
) {
    bottomSheetState.hide()
    // Null means no conflict sheet is selected.
    currentBottomSheetType.value = null
}
