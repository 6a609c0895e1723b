/*
 * Root sealed type, so a when over actions can be checked for exhaustiveness.
 */
package com.daldevio.devicecontrol.immersive.actions

sealed interface DiffuserControlAction
