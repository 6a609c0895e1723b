/*
 * Shows a bottom sheet of the given type. The type is written to currentBottomSheetType before
 * show() is called, so it is already set when the sheet starts to open.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.common

import androidx.compose.runtime.MutableState
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper

internal fun showBottomSheet(
    sheetType: SelectWiFiNetworkBottomSheetType,
    bottomSheetState: ModalBottomSheetStateWrapper,
    currentBottomSheetType: MutableState<SelectWiFiNetworkBottomSheetType?>
) {
    currentBottomSheetType.value = sheetType
    bottomSheetState.show()
}
