/*
 * Switches the bottom sheet to the requested content type and opens it, letting outside taps close
 * it unless the screen reports an unknown fragrance.
 */
package com.daldevio.cardiffuseronboarding.diffuserfragrance.car.refresh

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.daldevio.cardiffuseronboarding.diffuserfragrance.car.DiffuserFragranceInfoCarScreenState
import com.daldevio.cardiffuseronboarding.diffuserfragrance.car.refresh.sheets.CarFragranceSetupSheetType
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper

internal suspend fun showBottomSheetContent(
    sheetType: CarFragranceSetupSheetType,
    bottomSheetState: ModalBottomSheetStateWrapper,
    currentBottomSheetType: MutableState<CarFragranceSetupSheetType>,
    carScreenState: State<DiffuserFragranceInfoCarScreenState>,
) {
    // Set before show() so the sheet opens with the new content.
    currentBottomSheetType.value = sheetType
    // Recomputed on every call and false only for UnknownFragranceDetected; for example,
    // InsertFragrance or FragranceDetected leave it true.
    bottomSheetState.allowCloseByOutsideClick =
        carScreenState.value !is DiffuserFragranceInfoCarScreenState.UnknownFragranceDetected
    bottomSheetState.show()
}
