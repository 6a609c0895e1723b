/*
 * Reports which bay became selected and whether a swipe, rather than a direct pick, caused it.
 */
package com.daldevio.devicecontrol.immersive.actions

import com.daldevio.base.entities.DiffuserBayType

sealed interface BaySelectionAction : DiffuserControlAction {

    data class BaySelected(
        val bayType: DiffuserBayType,
        val isSelectedBySwipe: Boolean
    ) : BaySelectionAction
}
