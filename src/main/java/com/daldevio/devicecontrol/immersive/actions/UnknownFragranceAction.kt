/*
 * Unknown-fragrance tap event, a singleton object carrying no data.
 */
package com.daldevio.devicecontrol.immersive.actions

sealed interface UnknownFragranceAction : DiffuserControlAction {

    object UnknownFragranceTap : UnknownFragranceAction
}
