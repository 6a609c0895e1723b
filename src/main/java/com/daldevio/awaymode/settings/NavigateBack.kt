/*
 * Routes a back press so the bottom sheet back stack handles it first, and the caller's
 * onBackClick runs only as a fallback.
 */
package com.daldevio.awaymode.settings

import com.daldevio.designsystem.components.bottomsheet.BottomSheetBackStack
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.bottomsheet.goBack

internal suspend fun navigateBack(
    bottomSheetBackStack: BottomSheetBackStack<AwayModeSettingsScreenBottomSheetType>,
    bottomSheetState: ModalBottomSheetStateWrapper,
    onBackClick: () -> Unit
) {
    val handled = bottomSheetBackStack.goBack(bottomSheetState)
    // A false result means no sheet consumed the press, so screen-level back navigation takes
    // over.
    if (!handled) {
        onBackClick.invoke()
    }
}
