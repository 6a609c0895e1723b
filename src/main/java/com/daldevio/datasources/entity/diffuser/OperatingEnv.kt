/*
 * Maps a raw environment byte to a constant by ordinal: 0, 1 and 2 map in declaration order; any
 * other value gives UNKNOWN.
 */
package com.daldevio.datasources.entity.diffuser

enum class OperatingEnv(val abbreviation: String) {
    DEV("D"),
    STAGING("S"),
    PRODUCTION("P"),
    UNKNOWN("U");

    companion object {
        fun from(envByte: Byte): OperatingEnv {
            // Reordering the constants would change which byte selects which environment.
            return if (envByte in 0..2) {
                entries[envByte.toInt()]
            } else {
                OperatingEnv.UNKNOWN
            }
        }
    }
}
