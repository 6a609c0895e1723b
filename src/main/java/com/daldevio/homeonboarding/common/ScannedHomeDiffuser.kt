/*
 * Parcelable record of a scanned diffuser, with its name and BLE MAC address; the type defaults to
 * UNKNOWN and the model code to a fixed DeviceTypeEnum entry.
 */
package com.daldevio.homeonboarding.common

import android.os.Parcelable
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.datasources.entity.DeviceTypeEnum
import kotlinx.parcelize.Parcelize

@Parcelize
data class ScannedHomeDiffuser(
    val deviceName: String,
    val deviceBleMacAddress: String,
    val deviceType: DiffuserModel = DiffuserModel.UNKNOWN,
    val modelCode: Int = DeviceTypeEnum.PURA_4.modelCode,
) : Parcelable
