/*
 * Turns a tap on one bay of a diffuser list item into one navigation callback. An empty home bay
 * goes to the status callback when setup is incomplete, and to add-fragrance otherwise. Any other
 * home bay opens diffuser control, and a non-home diffuser opens car diffuser control.
 */
package com.daldevio.android.diffuserlist

import unnamed.DiffuserListItemStatus
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.datasources.entity.diffuser.CarDiffuser
import com.daldevio.datasources.entity.diffuser.Diffuser
import com.daldevio.datasources.entity.diffuser.HomeDiffuser

/** Handles a tapped bay: finish setup or add fragrance for an empty home bay, else open the diffuser control. */
class BayClickHandler(
    private val diffuser: Diffuser,
    private val diffuserStatus: DiffuserListItemStatus?,
    private val onDiffuserStatusClick: (DiffuserListItemStatus) -> Unit,
    private val onOpenHomeAddFragrance: (String, DiffuserBayType, DiffuserModel) -> Unit,
    private val onOpenDiffuserControlClick: (String, DiffuserModel, DiffuserBayType, Boolean) -> Unit,
    private val onOpenCarDiffuserControlClick: (String, String, Boolean) -> Unit,
) : Function1<DiffuserBayType, Unit> {
    override fun invoke(diffuserBayType: DiffuserBayType) { onBayTapped(diffuserBayType) }
    fun onBayTapped(diffuserBayType: DiffuserBayType) {
        // A bay missing from the map gives null, so the comparison with true treats it as not
        // empty and it falls through to diffuser control.
        if (diffuser is HomeDiffuser && diffuser.bays[diffuserBayType]?.isEmpty() == true) {
            if (diffuserStatus == DiffuserListItemStatus.SetupIncomplete) {
                onDiffuserStatusClick(diffuserStatus)
            } else {
                onOpenHomeAddFragrance(diffuser.diffuserId, diffuserBayType, diffuser.diffuserModel)
            }
            // Returning here stops an empty home bay from also opening diffuser control.
            return
        }
        if (diffuser is HomeDiffuser) {
            onOpenDiffuserControlClick(diffuser.diffuserId, diffuser.diffuserModel, diffuserBayType, false)
        } else {
            // The cast throws ClassCastException for any diffuser that is neither a HomeDiffuser
            // nor a CarDiffuser.
            val car = diffuser as CarDiffuser
            onOpenCarDiffuserControlClick(car.diffuserId, car.deviceVersion, car.bay.isEmpty)
        }
    }
}
