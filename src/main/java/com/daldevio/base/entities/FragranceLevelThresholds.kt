/*
 * Holds low, medium and high fragrance-level thresholds; any not passed default to UNSET_VALUE,
 * except high, which defaults to 0.
 */
package com.daldevio.base.entities

data class FragranceLevelThresholds(
    val low: Int = UNSET_VALUE,
    val medium: Int = UNSET_VALUE,
    val high: Int = 0
) {
    companion object {
        const val UNSET_VALUE = -1
        /**
         * Example: 40 hours gives low 40 and medium 20 (integer halving), and high keeps 0.
         */
        fun fromExpectedFragranceLife(expectedFragranceLifeHours: Int) = FragranceLevelThresholds(
            low = expectedFragranceLifeHours,
            medium = expectedFragranceLifeHours / 2
        )
    }
}
