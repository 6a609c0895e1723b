/*
 * Share tap event, modeled as a payload-free singleton object.
 */
package com.daldevio.devicecontrol.immersive.actions

sealed interface ShareAction : DiffuserControlAction {

    object ShareTap : ShareAction
}
