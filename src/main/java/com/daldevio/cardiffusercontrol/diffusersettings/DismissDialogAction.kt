/*
 * Click action that hides a dialog by setting its shared visibility flag to false.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.runtime.MutableState

private class DismissDialogAction(val showDialog: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        this.showDialog.value = false
    }
}
