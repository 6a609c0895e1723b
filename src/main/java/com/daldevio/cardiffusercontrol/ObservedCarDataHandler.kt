/*
 * A function object that passes each DiffuserDetailsData it receives straight to the controller's
 * updateDiffuserDetailsData.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.carbase.entities.DiffuserDetailsData

internal class ObservedCarDataHandler(
    private val controller: CarDiffuserController,
): ((DiffuserDetailsData) -> Unit) {
    override fun invoke(data: DiffuserDetailsData) {
        controller.updateDiffuserDetailsData(data)
    }
}
