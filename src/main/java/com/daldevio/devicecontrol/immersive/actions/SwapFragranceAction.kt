/*
 * Swap-fragrance tap event; a stateless object with no fields.
 */
package com.daldevio.devicecontrol.immersive.actions

sealed interface SwapFragranceAction : DiffuserControlAction {

    object SwapFragranceTap : SwapFragranceAction
}
