package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.common

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.datasources.entity.DataFragranceEntity

/**
 * The bottom sheet open over the fragrance set-up screen.
 */
sealed interface FragranceSetupBottomSheetType {
    /** Scan a vial's code; without a bay the screen picks the bay still to set up. */
    data class ScanFragrance(val diffuserBayType: DiffuserBayType? = null) : FragranceSetupBottomSheetType

    data class ScanUnknownFragrance(val diffuserBayType: DiffuserBayType, val vialId: String) : FragranceSetupBottomSheetType

    data class UnknownFragrance(val vialId: String, val diffuserBayType: DiffuserBayType) : FragranceSetupBottomSheetType

    /** Confirm the fragrance found for a bay; an unknown vial's fragrance carries the vial's id. */
    data class ConfirmFragrance(
        val vialImageUrl: String,
        val diffuserBayType: DiffuserBayType,
        val dataFragranceEntity: DataFragranceEntity,
        val isConfirmingUnknownFragrance: Boolean,
        val vialId: String? = null,
    ) : FragranceSetupBottomSheetType

    data object OnlyOneFragrance : FragranceSetupBottomSheetType

    data object NotDetectingFragrance : FragranceSetupBottomSheetType

    /** When to replace the fragrances, for the bays set up. */
    data object LowFragranceEducation : FragranceSetupBottomSheetType
}
