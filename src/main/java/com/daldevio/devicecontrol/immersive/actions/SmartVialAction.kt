/*
 * Smart-vial tap event with no payload, hence a singleton object.
 */
package com.daldevio.devicecontrol.immersive.actions

sealed interface SmartVialAction : DiffuserControlAction {

    object SmartVialTap : SmartVialAction
}
