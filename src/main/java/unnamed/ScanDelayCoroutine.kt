/*
 * Rebuilds the access point before submitting it: the SSID comes from the given point, the
 * password from the text field's nameOrNull, isValidSsid is forced true, and signal strength is
 * parsed from rssi, passed with the current password visibility.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

/**
 * Clears focus, waits briefly and then submits the access point with the entered text.
 */
class ScanDelayCoroutine(
    private val focusManager: FocusManager,
    private val onScan: (accessPoint: WifiAccessPoint, isOpen: Boolean) -> Unit,
    private val wifiAccessPoint: WifiAccessPoint,
    private val textFieldState: TextFieldState,
    private val passwordVisible: MutableState<Boolean>,
) {

    /**
     * Must run in a coroutine; focus is cleared first, so it is gone before the pause and before
     * onScan receives the rebuilt access point.
     */
    suspend fun run() {
        focusManager.clearFocus()
        DelayUtils.delay(150)
        onScan(
            WifiAccessPoint(
                ssid = wifiAccessPoint.ssid,
                password = textFieldState.nameOrNull,
                isValidSsid = true,
                signalStrength = RssiParser.parse(wifiAccessPoint.rssi)
            ),
            WifiSetupScreens.isPasswordFieldVisible(passwordVisible)
        )
    }

}
