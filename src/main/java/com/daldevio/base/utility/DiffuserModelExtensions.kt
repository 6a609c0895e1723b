/*
 * Extension helpers on DiffuserModel: car version strings in both directions and single-model
 * checks; @file:JvmName fixes the Java class name as DiffuserModelKt.
 */
@file:JvmName("DiffuserModelKt")

package com.daldevio.base.utility

/**
 * Models other than the two car models get "0".
 */
fun DiffuserModel.getCarDeviceVersion(): String = when (this) {
    DiffuserModel.PURA_CAR -> "v1"
    DiffuserModel.PURA_CAR_PRO -> "v2"
    else -> "0"
}

/**
 * Any string other than "27", including an empty one, maps to PURA_CAR, so this never returns
 * UNKNOWN.
 */
fun String.getCarModelFromDeviceVersion(): DiffuserModel = when(this) {
    "27" -> DiffuserModel.PURA_CAR_PRO
    else -> DiffuserModel.PURA_CAR
}

fun DiffuserModel.isUnknown() = this == DiffuserModel.UNKNOWN

/**
 * Matches only PURA_CAR, not PURA_CAR_PRO; isCarModel covers both.
 */
fun DiffuserModel.isCar() = this == DiffuserModel.PURA_CAR

fun DiffuserModel.isCarPro() = this == DiffuserModel.PURA_CAR_PRO

fun DiffuserModel.isMini() = this == DiffuserModel.PURA_MINI

fun DiffuserModel.isPlus() = this == DiffuserModel.PURA_PLUS

fun DiffuserModel.isPura3() = this == DiffuserModel.PURA_3

fun DiffuserModel.isPura4() = this == DiffuserModel.PURA_4

fun DiffuserModel.isPura5() = this == DiffuserModel.PURA_5

fun DiffuserModel.supports5ghzWifi() = this == DiffuserModel.PURA_5
