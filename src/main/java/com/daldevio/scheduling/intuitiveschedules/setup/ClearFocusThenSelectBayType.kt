/*
 * Wraps a DiffuserBayType selection callback so that each call first clears the current Compose
 * focus and then forwards the chosen bay type unchanged to onSelect.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.ui.focus.FocusManager
import com.daldevio.base.entities.DiffuserBayType

class ClearFocusThenSelectBayType(
    private val focusManager: FocusManager,
    private val onSelect: (newBayType: DiffuserBayType) -> Unit
): (DiffuserBayType) -> Unit {

    /**
     * Implementing the function type lets an instance be passed wherever a (DiffuserBayType) ->
     * Unit is expected.
     */
    override fun invoke(newBayType: DiffuserBayType) = clearFocusAndSelect(newBayType)

    fun clearFocusAndSelect(newBayType: DiffuserBayType){
        focusManager.clearFocus()
        onSelect(newBayType)
    }
}
