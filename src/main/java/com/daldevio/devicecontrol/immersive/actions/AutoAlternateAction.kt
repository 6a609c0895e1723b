/*
 * Auto-alternate events: a bare click, or a toggle carrying the new enabled flag.
 */
package com.daldevio.devicecontrol.immersive.actions

sealed interface AutoAlternateAction : DiffuserControlAction {

    object AutoAlternateClick : AutoAlternateAction

    data class Toggle(val isEnabled: Boolean) : AutoAlternateAction
}
