/*
 * Extensions that turn an integer ordinal into a fan intensity, give each level a display name,
 * and step through the levels in a downward cycle that wraps around.
 */
@file:JvmName("BLECarDiffuserFanIntensityKt")

package com.daldevio.bleapi.car.utility

/**
 * Gives null for negative or out-of-range ordinals; for example, 2 gives MEDIUM and 4 gives null.
 */
fun Int.getBLECarDiffuserFanIntensityByOrdinal(): BLECarDiffuserFanIntensity? {

    return if (this >= 0) {
        BLECarDiffuserFanIntensity.entries
            .takeIf { it.indices.contains(this) }
            ?.get(this)
    } else {
        null
    }
}

/**
 * For example, STRONG becomes "Strong".
 */
fun BLECarDiffuserFanIntensity.getBLECarDiffuserFanIntensityName(): String =
    name.lowercase().replaceFirstChar { it.uppercase() }

/**
 * Cycles downward STRONG, MEDIUM, SUBTLE, OFF, then wraps back to STRONG.
 */
fun BLECarDiffuserFanIntensity.getNextBLECarDiffuserFanIntensity(): BLECarDiffuserFanIntensity =
    when (this) {
        BLECarDiffuserFanIntensity.OFF -> BLECarDiffuserFanIntensity.STRONG
        BLECarDiffuserFanIntensity.SUBTLE -> BLECarDiffuserFanIntensity.OFF
        BLECarDiffuserFanIntensity.MEDIUM -> BLECarDiffuserFanIntensity.SUBTLE
        BLECarDiffuserFanIntensity.STRONG -> BLECarDiffuserFanIntensity.MEDIUM
    }
