package com.daldevio.subscriptions.lists.productlistdetail

import com.daldevio.designsystem.components.bottomsheet.BottomSheetHandler

/**
 * One-argument callback that passes the given state to the held handler's showSheet.
 */
private class ShowSheetAction(private val p0: BottomSheetHandler<AwayModeLocationSetupState>) :
    (AwayModeLocationSetupState) -> Unit {

    public override fun invoke(p0: AwayModeLocationSetupState) {
        // The parameter shadows the field of the same name, so this.p0 is needed to reach the
        // handler.
        this.p0.showSheet(p0)
    }

}
