/*
 * Function object that passes a diffuser and its new position straight to the list view model's
 * position update.
 */
package com.daldevio.android.diffuserlist

import com.daldevio.datasources.entity.diffuser.Diffuser

class UpdateDiffuserPositionAction(
    private val viewModel: DiffuserListViewModel
) : (Diffuser, Int) -> Unit {
    override fun invoke(diffuser: Diffuser, position: Int) {
        viewModel.updateDiffuserPosition(diffuser, position)
    }
}
