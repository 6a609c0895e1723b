/*
 * Closes the fragrance setup bottom sheet, restarts the vial animations for sheet types that had
 * stopped them, and then clears the selected sheet type in the view model.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.common

import androidx.compose.runtime.State

import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupMainWallViewModel
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupScreenUIEvent

suspend fun hideBottomSheet(
    bottomSheetState: ModalBottomSheetStateWrapper,
    startFragranceVialAnimations: suspend () -> Unit,
    viewModel: FragranceSetupMainWallViewModel,
    selectedBottomSheetState: State<FragranceSetupBottomSheetType?>
) {
    // Some sheets don't require fragrance vial animations to start up again
    val noFragranceVialAnimationsNeeded = readBottomSheetType(selectedBottomSheetState) == FragranceSetupBottomSheetType.OnlyOneFragrance ||
            readBottomSheetType(selectedBottomSheetState) == FragranceSetupBottomSheetType.NotDetectingFragrance

    bottomSheetState.hide()

    // Start the fragrance vial animations again
    if (!noFragranceVialAnimationsNeeded && readBottomSheetType(selectedBottomSheetState) != null)
        // Runs only when a sheet type is selected and it is neither OnlyOneFragrance nor
        // NotDetectingFragrance, which are the same types showBottomSheet leaves animating.
        startFragranceVialAnimations()

    // Done last, after the selected type has been read for the checks above.
    viewModel.setFragranceSetupScreenUIEvent(FragranceSetupScreenUIEvent.OnChangeBottomSheetType(null))
}
