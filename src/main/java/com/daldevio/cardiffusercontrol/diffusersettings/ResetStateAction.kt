/*
 * Action that resets the diffuser screen state to Initial through a callback held in Compose
 * State.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.runtime.State
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState

public class ResetStateAction(state: State<Function1<BLECarDiffuserScreenState, Unit>>) : Function0<Unit> {
    private val state: State<Function1<BLECarDiffuserScreenState, Unit>>

    init {
        this.state = state
    }

    fun resetState() {
        // The callback is read from state.value at each call, so whichever callback is current
        // then is used, not the one present at construction.
        this.state.value.invoke(BLECarDiffuserScreenState.Initial)
    }

    override fun invoke() {
        resetState()
    }
}
