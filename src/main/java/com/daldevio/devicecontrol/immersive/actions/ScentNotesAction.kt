/*
 * Scent-notes open request, a data-free singleton object with no fields.
 */
package com.daldevio.devicecontrol.immersive.actions

sealed interface ScentNotesAction : DiffuserControlAction {

    object ScentNotesOpen : ScentNotesAction
}
