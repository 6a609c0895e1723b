/*
 * Click action that first hides a dialog by clearing its shared visibility flag, then passes
 * DIFFUSER_INFO to the item-type callback.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.runtime.MutableState

private class DismissAndShowInfoAction(val showDialog: MutableState<Boolean>, val
        onItemType: Function1<DiffuserSettingsItemType, Unit>) : Function0<Unit> {
    override fun invoke() {
        this.showDialog.value = false
        this.onItemType.invoke(DiffuserSettingsItemType.DIFFUSER_INFO)
    }
}
