/*
 * Hands a sheet request for the away-mode settings screen to the shared back stack's showSheet
 * extension, giving callers in this package one suspending call that passes the sheet state, type
 * and replace flag through unchanged.
 */
package com.daldevio.awaymode.settings

import com.daldevio.designsystem.components.bottomsheet.BottomSheetBackStack
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.bottomsheet.showSheet

internal suspend fun showAwayModeSheet(
    bottomSheetBackStack: BottomSheetBackStack<AwayModeSettingsScreenBottomSheetType>,
    bottomSheetState: ModalBottomSheetStateWrapper,
    sheetType: AwayModeSettingsScreenBottomSheetType,
    isReplacing: Boolean,
) {
    bottomSheetBackStack.showSheet(bottomSheetState, sheetType, isReplacing)
}
