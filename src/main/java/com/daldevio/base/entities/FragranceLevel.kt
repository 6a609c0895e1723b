/*
 * Holds low, medium and high levels. Low and medium default to the -1 unset marker, but high
 * defaults to 0.
 */
package com.daldevio.base.entities

data class FragranceLevel(
    val low: Int = UNSET_VALUE,
    val medium: Int = UNSET_VALUE,
    val high: Int = 0
) {
    companion object {
        const val UNSET_VALUE: Int = -1
    }
}
