/*
 * Outcomes the unknown fragrance dialog posts as its fragment result: Dismissed for a close or
 * cancel, or ScanFragrance carrying the device id and bay type.
 */
package com.daldevio.devicesetup.unknownfragrance.dialogfragment

import android.os.Parcelable
import com.daldevio.base.entities.DeviceBayType
import kotlinx.parcelize.Parcelize

sealed interface UnknownFragranceDialogResult : Parcelable {

    @Parcelize
    object Dismissed : UnknownFragranceDialogResult

    @Parcelize
    data class ScanFragrance(val deviceId: String, val bayType: DeviceBayType) : UnknownFragranceDialogResult
}
