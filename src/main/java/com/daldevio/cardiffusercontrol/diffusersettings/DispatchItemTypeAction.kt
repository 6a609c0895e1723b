/*
 * Zero-argument action that binds one item type and passes it to the callback on each invocation.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

private class DispatchItemTypeAction(val onItemType: Function1<DiffuserSettingsItemType, Unit>,
        val itemType: DiffuserSettingsItemType) : Function0<Unit> {
    override fun invoke() {
        onItemType.invoke(this.itemType)
    }
}
