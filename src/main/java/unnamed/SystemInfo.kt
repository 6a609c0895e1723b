package unnamed

/**
 * Battery and power state of the device: whether the battery is full or charging,
 * the battery level, whether power-saving mode is on and whether the device is
 * running on an external power source.
 */
data class SystemInfo(
    val batteryFullOrCharging: Boolean = false,
    val batteryLevel: Int = -1,
    val powerSaveMode: Boolean = false,
    val onExternalPowerSource: Boolean = false,
) {
    /**
     * Entry order does not follow the status codes: ordinals run 0 to 4 while mapped codes are 2
     * to 5, so convert only through fromValue.
     */
    enum class BatteryStatus() {
        UNKNOWN,
        CHARGING,
        DISCHARGING,
        NOT_CHARGING,
        FULL;

        companion object {
            // Maps a battery status code to its status; unmapped codes give UNKNOWN.
            fun fromValue(value: Int) = when(value) {
                2 -> CHARGING
                3 -> DISCHARGING
                4 -> NOT_CHARGING
                5 -> FULL
                else -> UNKNOWN
            }
        }
    }
}
