/*
 * Per-bay button clicks; each carries its target bay, so one handler can route start/stop,
 * intensity and timer taps for any bay.
 */
package com.daldevio.devicecontrol.immersive.actions

import com.daldevio.base.entities.DiffuserBayType

sealed interface BayControlAction : DiffuserControlAction {

    data class StartStopClick(val bayType: DiffuserBayType) : BayControlAction
    data class IntensityClick(val bayType: DiffuserBayType) : BayControlAction
    data class TimerClick(val bayType: DiffuserBayType) : BayControlAction
}
