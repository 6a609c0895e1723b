/*
 * Picks which connecting-to-wifi sheet content to display, then opens the bottom sheet, from
 * within a coroutine.
 */
package com.daldevio.homeonboarding.homesetup.wificonfiguration.refresh.common

import androidx.compose.runtime.MutableState
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.homeonboarding.homesetup.wificonfiguration.refresh.sheets.ConnectingToWifiSheetType

/**
 * Shows the connecting to wifi sheet of the respective sheet type provided.
 **/
internal suspend fun showConnectingSheet(
    currentSheet: ConnectingToWifiSheetType,
    bottomSheetState: ModalBottomSheetStateWrapper,
    currentBottomSheetType: MutableState<ConnectingToWifiSheetType>
) {
    // Set the type before showing so the sheet never opens with the previously selected content.
    currentBottomSheetType.value = currentSheet
    bottomSheetState.show()
}
