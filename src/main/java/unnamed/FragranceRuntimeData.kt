/*
 * Reads currentRuntime as seconds and refillTimestamp as epoch seconds to get display values.
 */
package unnamed

data class FragranceRuntimeData(
    val currentRuntime: Long,
    val currentIntensityName: String,
    val refillTimestamp: Long = 0L,
    val diffuserType: DiffuserType,
) {
    val runtimeHours: Long
        get() = currentRuntime / 3600

    /**
     * For 7384 seconds this gives 3 minutes, and runtimeHours gives 2.
     */
    val runtimeMinutes: Long
        get() = (currentRuntime % 3600) / 60

    val daysSinceRefill: Int
        get() = ((System.currentTimeMillis() / 1000 - refillTimestamp) / (24 * 3600)).toInt()
}
