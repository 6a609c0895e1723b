package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.runtime.State
import com.daldevio.carbase.entities.DiffuserDetailsData

/**
 * Runs [onUpdateNotNeeded] when the diffuser reports that no firmware update is needed,
 * otherwise [onUpdateNeeded].
 * */
class FirmwareUpdateCheck(
    private val onUpdateNotNeeded: Function0<Unit>,
    private val onUpdateNeeded: Function0<Unit>,
    private val state: State<DiffuserDetailsData>,
) : Function0<Unit> {
    override fun invoke() {
        // The state is read on each invoke, so the value current at that moment decides, not the
        // one held at construction.
        val diffuserState = state.value
        // A null needsFwUpdate runs onUpdateNeeded. Only an explicit false runs onUpdateNotNeeded.
        if (diffuserState.needsFwUpdate != false) {
            onUpdateNeeded()
        } else {
            onUpdateNotNeeded()
        }
    }
}
