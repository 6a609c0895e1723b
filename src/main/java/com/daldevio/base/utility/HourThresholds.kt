/*
 * Holds three hour limits, fullMax, halfMax and lowMax; every table shown keeps them ascending.
 */
package com.daldevio.base.utility

data class HourThresholds(
    val fullMax: Int,
    val halfMax: Int,
    val lowMax: Int,
)
