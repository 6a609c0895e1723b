/*
 * Shows a given diffuser settings sheet type by calling the back stack's showSheet extension with
 * the supplied sheet state. hideDiffuserBottomSheet is the matching goBack call for the same stack
 * type.
 */
package com.daldevio.devicesetup.diffusersettings

import com.daldevio.designsystem.components.bottomsheet.BottomSheetBackStack
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.bottomsheet.showSheet

suspend inline fun showDiffuserBottomSheet(
    bottomSheetBackStack: BottomSheetBackStack<DiffuserSettingsBottomSheetType>,
    bottomSheetState: ModalBottomSheetStateWrapper,
    sheetType: DiffuserSettingsBottomSheetType
) {
    bottomSheetBackStack.showSheet(
        bottomSheetState,
        sheetType
    )
}
