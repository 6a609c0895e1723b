package com.daldevio.carbase.entities

/**
 * Each constant carries a camelCase string in typeValue, separate from its enum name.
 */
enum class BatteryEventType(val typeValue: String) {
    BATTERY(typeValue = "battery"),
    START_CHARGING(typeValue = "startCharging"),
    STOP_CHARGING(typeValue = "stopCharging");

    companion object {
        // Only 0 maps to STOP_CHARGING; any other value, null included, maps to START_CHARGING.
        fun mapFromIntChargingValue(charging: Int?): BatteryEventType? {
            // Never returns null, despite the nullable return type.
            return when (charging) {
                0 -> STOP_CHARGING
                else -> START_CHARGING
            }
        }
    }
}
