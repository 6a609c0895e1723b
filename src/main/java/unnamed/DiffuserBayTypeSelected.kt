/*
 * Handles a bay type choice by clearing focus from whatever holds it, then passing the chosen type
 * to onBayTypeChanged.
 */
package unnamed

import androidx.compose.ui.focus.FocusManager
import com.daldevio.base.entities.DiffuserBayType

class DiffuserBayTypeSelected(
    val focusManager: FocusManager,
    val onBayTypeChanged: (DiffuserBayType) -> Unit
) {

    fun onBayTypeSelected(newBayType: DiffuserBayType) {
        focusManager.clearFocus()
        onBayTypeChanged(newBayType)
    }
}
