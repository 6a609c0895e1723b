/*
 * Private action that reads the current callback from state on each invocation and passes it the
 * Initial screen state.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.runtime.State
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState

private class ResetStateFunction(val state: State<Function1<BLECarDiffuserScreenState, Unit>>) : Function0<Unit> {
    fun resetState() {
        this.state.value.invoke(BLECarDiffuserScreenState.Initial)
    }

    override fun invoke() {
        resetState()
    }
}
