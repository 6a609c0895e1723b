/*
 * Derives display values for a fragrance vial from its runtime in seconds and its refill time in
 * epoch seconds, computing each one afresh on every read.
 */
package unnamed

import com.daldevio.base.utility.getLocalDateTimeValue
import com.daldevio.designsystem.components.DiffuserType
import java.time.format.DateTimeFormatter

data class FragranceUsageData(
    val currentRuntime: Long, // runtime in seconds
    val refillTimestamp: Long, // epoch time in seconds
    val diffuserType: DiffuserType,
) {
    val daysSinceRefill: Int
        get() {
            val currentTime = System.currentTimeMillis()
            // Whole days only: a refill 100000 s ago gives 100000 / 86400 = 1.
            return ((currentTime / 1000 - refillTimestamp) / 86400).toInt() // 86400 seconds = 1 day
        }

    val remainingFraction: Float
        get() {
            // currentRuntime / 3600 is Long division, so runtime is floored to whole hours before
            // dividing by 150; for example 270000 s gives 75 h and therefore 0.5.
            return 1 - currentRuntime / 3600 / 150f
        }

    val refillDate: String
        get() {
            val formatter = DateTimeFormatter.ofPattern("MM/dd/yy")
            // The stored value is in seconds, so it is scaled by 1000 to milliseconds before
            // conversion and formatting.
            return (refillTimestamp * 1000).getLocalDateTimeValue().format(formatter)
        }

    val refillTime: String
        get() {
            val formatter = DateTimeFormatter.ofPattern("h:mm a")
            return (refillTimestamp * 1000).getLocalDateTimeValue().format(formatter)
        }
}
