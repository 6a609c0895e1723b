/*
 * Wraps a diffuser as a no-argument callback that, when run, passes its id and device version to
 * onSelect, always with the flag false.
 */
package com.daldevio.android.diffuserlist

import com.daldevio.datasources.entity.diffuser.CarDiffuser
import com.daldevio.datasources.entity.diffuser.Diffuser

class CarDiffuserSelectAction(
    private val onSelect: (String, String, Boolean) -> Unit,
    private val diffuser: Diffuser
) : () -> Unit {
    fun reportSelection() {
        // Throws ClassCastException unless the wrapped diffuser is a CarDiffuser.
        val carDiffuser = diffuser as CarDiffuser
        onSelect(
            carDiffuser.diffuserId,
            carDiffuser.deviceVersion,
            false
        )
    }

    override fun invoke() {
        reportSelection()
    }
}
