/*
 * Error report for a device; type defaults to "error", time to creation milliseconds.
 */
package unnamed

data class ErrorBatchEvent(
    override val deviceId: String,
    val eventType: String = "error",
    val errorCode: Int,
    val errorDescription: String,
    val informationSynthesizedTime: Long = System.currentTimeMillis()
): BaseEvent2(deviceId)
