/*
 * Holds the data of one device connect event: fan, firmware, wear time, battery and cartridge,
 * keyed by deviceId.
 */
package unnamed

data class ConnectBatchEvent(
    override val deviceId: String,
    val eventType: String = "connect",
    val fanIntensity: Float,
    val firmwareVersion: String,
    val fragranceWearTime: Long,
    val batteryRemaining: Int = 0,
    val informationSynthesizedTime: Long = System.currentTimeMillis(),
    val fragranceCartridgeId: String?,
): BaseEvent2(deviceId)
