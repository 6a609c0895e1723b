/*
 * Suspends while the bottom sheet back stack hides its sheet through the given state wrapper, so
 * callers need a coroutine scope to run it.
 */
package com.daldevio.awaymode.settings

import com.daldevio.designsystem.components.bottomsheet.BottomSheetBackStack
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.bottomsheet.hideSheet

internal suspend fun hideBottomSheet(
    bottomSheetBackStack: BottomSheetBackStack<AwayModeSettingsScreenBottomSheetType>,
    bottomSheetState: ModalBottomSheetStateWrapper
) {
    bottomSheetBackStack.hideSheet(bottomSheetState)
}
