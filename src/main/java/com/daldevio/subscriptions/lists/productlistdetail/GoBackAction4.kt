/*
 * Wraps a bottom sheet handler as a no-argument callback that calls its goBack each time it is
 * invoked.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import com.daldevio.designsystem.components.bottomsheet.BottomSheetHandler

private class GoBackAction4(private val p0: BottomSheetHandler<AwayModeLocationSetupState>) :
    () -> Unit {

    public override fun invoke() {
        p0.goBack()
    }

}
