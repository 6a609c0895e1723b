/*
 * Maps a DiffuserModel to a BLEDeviceType. The two car models get their own types, and every other
 * model becomes HOME.
 */
@file:JvmName("BLEDeviceTypeKt")

package com.daldevio.bleapi.base.entities

import com.daldevio.base.utility.DiffuserModel

fun DiffuserModel.getBLEDeviceType(): BLEDeviceType =
    when (this) {
        DiffuserModel.PURA_CAR -> BLEDeviceType.CAR_V1
        DiffuserModel.PURA_CAR_PRO -> BLEDeviceType.CAR_PRO
        else -> BLEDeviceType.HOME
    }
