package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.common

import com.daldevio.base.entities.DiffuserBayType

/**
 * The bottom sheet open over the fragrance set-up screen.
 */
sealed interface FragranceSetupBottomSheetType {
    /** Scan a vial's code; without a bay the screen picks the bay still to set up. */
    data class ScanFragrance(val diffuserBayType: DiffuserBayType? = null) : FragranceSetupBottomSheetType

    data class ScanUnknownFragrance(val diffuserBayType: DiffuserBayType, val vialId: String) : FragranceSetupBottomSheetType

    data class UnknownFragrance(val vialId: String, val diffuserBayType: DiffuserBayType) : FragranceSetupBottomSheetType

    data object OnlyOneFragrance : FragranceSetupBottomSheetType

    data object NotDetectingFragrance : FragranceSetupBottomSheetType
}
