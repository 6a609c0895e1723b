/*
 * Single intensity tap event, a singleton object since it carries no data.
 */
package com.daldevio.devicecontrol.immersive.actions

sealed interface IntensityAction : DiffuserControlAction {

    object IntensityTap : IntensityAction
}
