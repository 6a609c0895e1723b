/*
 * Wraps a diffuser as a no-argument callback that, when run, passes its id, model and active bay
 * type to onSelect, always with the flag false.
 */
package com.daldevio.android.diffuserlist

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.datasources.entity.diffuser.Diffuser
import com.daldevio.datasources.entity.diffuser.HomeDiffuser

class HomeDiffuserSelectAction(
    private val onSelect: (String, DiffuserModel, DiffuserBayType, Boolean) -> Unit,
    private val diffuser: Diffuser
) : () -> Unit {
    fun reportSelection() {
        // Throws ClassCastException unless the wrapped diffuser is a HomeDiffuser.
        val homeDiffuser = diffuser as HomeDiffuser
        onSelect(
            homeDiffuser.diffuserId,
            diffuser.diffuserModel,
            homeDiffuser.activeBayType,
            false
        )
    }

    override fun invoke() {
        reportSelection()
    }
}
