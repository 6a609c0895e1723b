/*
 * Routes each control command to the matching request method on the shared view model; the handler
 * keeps no state of its own.
 */
package com.daldevio.devicecontrol.diffusercontrol

import unnamed.ControlCommand
import unnamed.DefaultControllerCommand as DefaultControllerBayChangeCommand
import unnamed.IntensityCommand as IntensityChangeCommand
import unnamed.TimerCommand as TimerChangeCommand

class FragranceControlViewModelControlCommandHandler(
    private val model: FragranceControlViewModel
) {

    suspend fun handle(command: ControlCommand) {
        // Commands of any other type match no branch and do nothing.
        when (command) {
            is DefaultControllerBayChangeCommand -> model.requestDefaultControllerBayChange(command)
            is TimerChangeCommand -> model.requestTimerChange(command)
            is IntensityChangeCommand -> model.requestIntensityChange(command)
        }
    }
}
