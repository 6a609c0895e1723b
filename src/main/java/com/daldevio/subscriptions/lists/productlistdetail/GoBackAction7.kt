/*
 * Holds a bottom sheet handler and calls its goBack whenever this no-argument function is invoked.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import com.daldevio.designsystem.components.bottomsheet.BottomSheetHandler

private class GoBackAction7(private val p0: BottomSheetHandler<AwayModeLocationSetupState>) :
    () -> Unit {

    public override fun invoke() {
        p0.goBack()
    }

}
