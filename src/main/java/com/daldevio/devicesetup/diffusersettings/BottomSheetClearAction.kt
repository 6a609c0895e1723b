/*
 * Wraps the shared bottom sheet back stack as a no-argument function that calls its clear method
 * when invoked.
 */
package com.daldevio.devicesetup.diffusersettings

import com.daldevio.designsystem.components.bottomsheet.BottomSheetBackStack

class BottomSheetClearAction(val bottomSheetBackStack: BottomSheetBackStack<DiffuserSettingsBottomSheetType>): () -> Unit {
    override fun invoke() {
        bottomSheetBackStack.clear()
    }
}
