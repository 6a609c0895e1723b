/*
 * Opens the fragrance setup bottom sheet for a given type, first stopping animations unless the
 * type is OnlyOneFragrance or NotDetectingFragrance, then recording the type and showing the
 * sheet.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.common

import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupMainWallViewModel
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupScreenUIEvent

suspend fun showBottomSheet(
    type: FragranceSetupBottomSheetType,
    stopAnimations: suspend () -> Unit,
    viewModel: FragranceSetupMainWallViewModel,
    bottomSheetState: ModalBottomSheetStateWrapper
) {
    // Some sheets don't require the animations to be stopped
    if (type != FragranceSetupBottomSheetType.OnlyOneFragrance && type != FragranceSetupBottomSheetType.NotDetectingFragrance) {
        stopAnimations()
    }

    // The type is recorded in the view model before show() is called, and hideBottomSheet later
    // resets it to null.
    viewModel.setFragranceSetupScreenUIEvent(FragranceSetupScreenUIEvent.OnChangeBottomSheetType(type))
    bottomSheetState.show()
}
