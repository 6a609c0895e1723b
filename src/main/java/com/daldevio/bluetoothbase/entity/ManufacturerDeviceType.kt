/*
 * Turns a binary-digit string into a device type; anything unparseable or unmatched becomes
 * UNKNOWN.
 */
package com.daldevio.bluetoothbase.entity

enum class ManufacturerDeviceType(val typeCode: Int) {
    WALL(1),
    CAR(2),
    PLUS(3),
    MINI(4),
    UNKNOWN(-1);

    companion object {
        fun fromBits(bits: String): ManufacturerDeviceType {
            return try {
                // Parsed as base 2, so "10" gives 2 and CAR, while "101" gives 5, which matches
                // nothing.
                val code = bits.toInt(2)
                entries.find { it.typeCode == code } ?: UNKNOWN
            } catch (e: NumberFormatException) {
                UNKNOWN
            }
        }
    }
}
