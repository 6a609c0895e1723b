/*
 * Re-shows the sheet on top of the back stack through the supplied callback, and does nothing when
 * the stack has no current entry.
 */
package com.daldevio.devicesetup.diffusersettings

import com.daldevio.designsystem.components.bottomsheet.BottomSheetBackStack

suspend inline fun showCurrentBottomSheet(
    bottomSheetBackStack: BottomSheetBackStack<DiffuserSettingsBottomSheetType>,
    crossinline showBottomSheet: (DiffuserSettingsBottomSheetType) -> Unit
) {
    if(bottomSheetBackStack.current != null) {
        showBottomSheet(bottomSheetBackStack.current!!)
    }
}
