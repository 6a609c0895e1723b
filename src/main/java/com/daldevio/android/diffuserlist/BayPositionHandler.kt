/*
 * Passes the on-screen rectangle of a bay button on, so quick bay actions can open at that bay.
 * Only home diffusers produce a QuickBayActionData; for any other diffuser the position is dropped
 * and nothing is called.
 */
package com.daldevio.android.diffuserlist

import androidx.compose.ui.geometry.Rect
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.datasources.entity.diffuser.Diffuser
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import unnamed.QuickBayActionData

/** Opens the quick bay actions for a bay of a home diffuser at the given position. */
class BayPositionHandler(
    private val diffuser: Diffuser,
    private val onOpenQuickBayActionsClick: (QuickBayActionData) -> Unit,
) : Function2<DiffuserBayType, Rect, Unit> {
    override fun invoke(diffuserBayType: DiffuserBayType, coordinates: Rect) { onBayPositioned(diffuserBayType, coordinates) }
    fun onBayPositioned(diffuserBayType: DiffuserBayType, coordinates: Rect) {
        if (diffuser is HomeDiffuser) {
            onOpenQuickBayActionsClick(QuickBayActionData(coordinates, diffuserBayType, diffuser))
        }
    }
}
