/*
 * Runtime tap event; an object, because the tap carries no data.
 */
package com.daldevio.devicecontrol.immersive.actions

sealed interface RuntimeAction : DiffuserControlAction {

    object RuntimeTap : RuntimeAction
}
