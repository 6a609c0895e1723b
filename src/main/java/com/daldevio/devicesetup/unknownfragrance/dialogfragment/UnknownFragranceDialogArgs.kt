/*
 * Parcelable arguments for the unknown fragrance dialog: the result key to answer on, the device
 * id and the bay type.
 */
package com.daldevio.devicesetup.unknownfragrance.dialogfragment

import android.os.Parcelable
import com.daldevio.base.entities.DeviceBayType
import kotlinx.parcelize.Parcelize

@Parcelize
data class UnknownFragranceDialogArgs(
    val requestKey: String,
    val deviceId: String,
    val bayType: DeviceBayType
): Parcelable
