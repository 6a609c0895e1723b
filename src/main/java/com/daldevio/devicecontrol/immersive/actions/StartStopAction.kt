/*
 * Screen-wide start/stop tap, separate from the per-bay StartStopClick event.
 */
package com.daldevio.devicecontrol.immersive.actions

sealed interface StartStopAction : DiffuserControlAction {

    object StartStopTap : StartStopAction
}
