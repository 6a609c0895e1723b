/*
 * Events a fragrance setup screen can raise, kept in one sealed interface so that a handler's
 * `when` must cover each case; most are plain objects, and three carry data.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.common

import androidx.compose.runtime.Stable
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.common.FragranceSetupBottomSheetType

sealed interface FragranceSetupScreenUIEvent {
    @Stable
    data object OnCameraPermissionGranted : FragranceSetupScreenUIEvent
    @Stable
    data object OnCameraPermissionDenied : FragranceSetupScreenUIEvent
    /**
     * The bottom sheet type is nullable, so this event may carry no selection at all.
     */
    data class OnChangeBottomSheetType(
        val selectedBottomSheetType: FragranceSetupBottomSheetType?
    ) : FragranceSetupScreenUIEvent
    /**
     * filterForDumbVials defaults to true, so OnRemoveAllVials() with no argument sets the flag.
     */
    @Stable
    data class OnRemoveAllVials(
        val filterForDumbVials: Boolean = true
    ) : FragranceSetupScreenUIEvent

    @Stable
    data object OnKnownChangeFragranceClicked : FragranceSetupScreenUIEvent
    @Stable
    data object OnKnownScanFragranceVialClicked : FragranceSetupScreenUIEvent

    data object OnDismissSkipBayConfirmationDialog : FragranceSetupScreenUIEvent
    data object OnShowSkipBayConfirmationDialog : FragranceSetupScreenUIEvent

    /**
     * Pairs the bay type with its saved fragrance data, which may be null.
     */
    data class OnFragranceSaved(
        val diffuserBayType: DiffuserBayType,
        val savedFragranceData: DataFragranceEntity?,
    ) : FragranceSetupScreenUIEvent
}
