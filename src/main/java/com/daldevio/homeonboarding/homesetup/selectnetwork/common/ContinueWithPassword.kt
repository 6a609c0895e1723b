/*
 * Sends the chosen Wi-Fi network on with the typed password. It clears focus, waits 150 ms, then
 * calls onContinueClick with a new WifiAccessPoint and the remember-network choice. That access
 * point is built from the selected ssid, the password text, a fixed true and the converted rssi.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.common

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import com.daldevio.designsystem.components.valitextinput.ValiTextInputState
import com.daldevio.homeonboarding.common.WifiAccessPoint
import kotlinx.coroutines.delay
import unnamed.RssiConverter

internal suspend fun continueWithPassword(
    focusManager: FocusManager,
    onContinueClick: (WifiAccessPoint, Boolean) -> Unit,
    selectedNetwork: WifiAccessPoint,
    passwordState: ValiTextInputState,
    rememberNetwork: MutableState<Boolean>
) {
    focusManager.clearFocus()
    // delay can be cancelled, so if the calling coroutine is cancelled during these 150 ms,
    // onContinueClick never runs.
    delay(150L)
    onContinueClick(
        WifiAccessPoint(
            selectedNetwork.ssid,
            passwordState.value,
            true,
            RssiConverter.convert(selectedNetwork.rssi)
        ),
        rememberNetwork.value
    )
}
