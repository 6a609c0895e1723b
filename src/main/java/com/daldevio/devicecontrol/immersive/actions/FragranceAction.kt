/*
 * Sealed marker grouping fragrance actions under DiffuserControlAction; it declares no members
 * itself.
 */
package com.daldevio.devicecontrol.immersive.actions

sealed interface FragranceAction : DiffuserControlAction
