/*
 * Names the bottom sheets of fragrance setup as a closed Parcelable set: two fixed sheets, and one
 * carrying the vial id and bay type it concerns.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.common

import android.os.Parcelable
import com.daldevio.base.entities.DeviceBayType
import kotlinx.parcelize.Parcelize

 sealed interface FragranceSetupBottomSheetName : Parcelable {
    @Parcelize
    object SearchFragrance : FragranceSetupBottomSheetName

    @Parcelize
    object ScanFragrance : FragranceSetupBottomSheetName

    @Parcelize
    data class UnknownFragrance(
        val vialId: String,
        val deviceBayType: DeviceBayType
    ) : FragranceSetupBottomSheetName
}
