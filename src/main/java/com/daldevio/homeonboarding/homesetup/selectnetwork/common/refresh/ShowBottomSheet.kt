/*
 * Opens a bottom sheet of the requested type. It first sets whether an outside tap may close the
 * sheet, then records the type in the shared state, then shows the sheet. The saved-network sheet
 * also starts a rescan.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.common.refresh

import androidx.compose.runtime.MutableState
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.homeonboarding.homesetup.selectnetwork.common.SelectWiFiNetworkViewModel
import kotlinx.coroutines.delay

suspend fun showBottomSheet(
    bottomSheetState: ModalBottomSheetStateWrapper,
    sheetType: SelectWiFiNetworkBottomSheetTypeRefresh,
    viewModel: SelectWiFiNetworkViewModel,
    currentBottomSheetType: MutableState<SelectWiFiNetworkBottomSheetTypeRefresh>
) {
    // Only the no-networks-found sheet refuses to close on an outside tap; every other type allows
    // it.
    bottomSheetState.allowCloseByOutsideClick =
        sheetType != SelectWiFiNetworkBottomSheetTypeRefresh.NO_WIFI_NETWORKS_FOUND
    // The type is stored before show(), so the state already names the new sheet when it opens.
    currentBottomSheetType.value = sheetType
    bottomSheetState.show()
    // For the saved-network sheet only, this waits 250 ms after showing and then starts a network
    // scan with true.
    if (sheetType == SelectWiFiNetworkBottomSheetTypeRefresh.SAVED_NETWORK) {
        delay(250)
        viewModel.startNetworkScan(true)
    }
}
