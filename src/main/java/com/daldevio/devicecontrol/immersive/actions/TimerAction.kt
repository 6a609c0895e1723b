/*
 * Timer events: a tap or a reset; both are data-free objects.
 */
package com.daldevio.devicecontrol.immersive.actions

sealed interface TimerAction : DiffuserControlAction {

    object TimerTap : TimerAction

    object TimerReset : TimerAction
}
