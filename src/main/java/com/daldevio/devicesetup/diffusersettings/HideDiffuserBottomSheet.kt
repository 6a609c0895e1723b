/*
 * Hides the current diffuser settings sheet by calling the back stack's goBack extension with the
 * given sheet state. Being a suspend inline function, it can only be called from a coroutine.
 */
package com.daldevio.devicesetup.diffusersettings

import com.daldevio.designsystem.components.bottomsheet.BottomSheetBackStack
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.bottomsheet.goBack

suspend inline fun hideDiffuserBottomSheet(
    bottomSheetBackStack: BottomSheetBackStack<DiffuserSettingsBottomSheetType>,
    bottomSheetState: ModalBottomSheetStateWrapper
) {
    bottomSheetBackStack.goBack(
        bottomSheetState
    )
}
