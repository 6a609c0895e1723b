/*
 * Schedule open request; one shared object since no payload is needed.
 */
package com.daldevio.devicecontrol.immersive.actions

sealed interface ScheduleAction : DiffuserControlAction {

    object ScheduleOpen : ScheduleAction
}
