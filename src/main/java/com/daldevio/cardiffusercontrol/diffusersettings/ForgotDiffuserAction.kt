/*
 * Action that asks the sheet callback to show the FORGOT_DIFFUSER bottom sheet each time it is
 * invoked.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

private class ForgotDiffuserAction(val onSheet: Function1<CarDiffuserSettingsBottomSheetType, Unit>) : Function0<Unit> {
    override fun invoke() {
        this.onSheet.invoke(CarDiffuserSettingsBottomSheetType.FORGOT_DIFFUSER)
    }
}
