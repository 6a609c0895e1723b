/*
 * Charging commands, each carrying a string value.
 */
package unnamed

enum class ChargingCommand(val typeValue: String) {

    BATTERY("battery"),

    START_CHARGING("startCharging"),

    STOP_CHARGING("stopCharging")

    ;

    companion object {
        /**
         * Maps 0 to stop and 1 to start; any other number or null gives null, so BATTERY never
         * comes from here.
         */
        fun fromValue(action: Int?): ChargingCommand? {
            return when (action) {
                0 -> STOP_CHARGING
                1 -> START_CHARGING
                else -> null
            }
        }
    }
}
