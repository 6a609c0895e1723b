/*
 * Internal action with the same behaviour: each invocation passes the stored item type to the
 * callback.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

internal class DispatchItemTypeClickAction(val onItemType: Function1<DiffuserSettingsItemType, Unit>,
        val itemType: DiffuserSettingsItemType) : Function0<Unit> {
    override fun invoke() {
        this.onItemType.invoke(this.itemType)
    }
}
