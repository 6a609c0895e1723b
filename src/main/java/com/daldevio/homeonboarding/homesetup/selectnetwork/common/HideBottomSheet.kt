/*
 * Hides the bottom sheet and resets the tracked sheet type to null, which undoes what
 * showBottomSheet sets.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.common

import androidx.compose.runtime.MutableState
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper

internal fun hideBottomSheet(
    bottomSheetState: ModalBottomSheetStateWrapper,
    currentBottomSheetType: MutableState<SelectWiFiNetworkBottomSheetType?>
) {
    bottomSheetState.hide()
    currentBottomSheetType.value = null
}
