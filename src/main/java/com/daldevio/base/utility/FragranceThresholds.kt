/*
 * Looks up hour thresholds per diffuser model, split into car and home tables, and classifies
 * models as car or home.
 */
package com.daldevio.base.utility

/**
 * Maps a car [DiffuserModel] to its hour thresholds; null for other models.
 */
fun DiffuserModel.carHourThresholds(): HourThresholds? = when (this) {
    DiffuserModel.PURA_CAR_PRO,
    DiffuserModel.PURA_CAR -> HourThresholds(15, 20, 30)
    else -> null
}

fun DiffuserModel.homeHourThresholds(): HourThresholds? = when (this) {
    DiffuserModel.PURA_PLUS -> HourThresholds(63, 127, 134)
    DiffuserModel.PURA_3 -> HourThresholds(72, 146, 154)
    // PURA_4 and PURA_5 use the same values as PURA_3.
    DiffuserModel.PURA_4,
    DiffuserModel.PURA_5 -> HourThresholds(72, 146, 154)
    DiffuserModel.PURA_MINI -> HourThresholds(105, 212, 221)
    else -> null
}

fun DiffuserModel.isCarModel(): Boolean = when (this) {
    DiffuserModel.PURA_CAR,
    DiffuserModel.PURA_CAR_PRO -> true
    else -> false
}

/**
 * Being the negation of isCarModel, this counts UNKNOWN as a home model even though
 * homeHourThresholds returns null for it.
 */
fun DiffuserModel.isHomeModel(): Boolean = !isCarModel()
