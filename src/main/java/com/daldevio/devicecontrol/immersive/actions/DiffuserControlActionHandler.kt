/*
 * Single callback taking any DiffuserControlAction; as a fun interface it accepts a lambda.
 */
package com.daldevio.devicecontrol.immersive.actions

fun interface DiffuserControlActionHandler {

    fun handleAction(action: DiffuserControlAction)
}
