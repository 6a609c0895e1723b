/*
 * When the timer fires, this task hides the connectivity status bar by writing HIDE_STATUS into
 * the shared state.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.runtime.MutableState
import com.daldevio.designsystem.components.NetworkConnectivityStatusBarState
import java.util.TimerTask

internal class HideStatusTimerTask(
    private val state: MutableState<NetworkConnectivityStatusBarState>,
) : TimerTask() {
    override fun run() {
        // A java.util.Timer runs this on its own background thread, not the UI thread.
        state.value = NetworkConnectivityStatusBarState.HIDE_STATUS
    }
}
