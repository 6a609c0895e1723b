/*
 * Describes one device's accelerometer sensitivity and automatic-mode update, timestamped in
 * milliseconds when built.
 */
package unnamed

data class AccelerometerSettingsChangeBatchEvent(
    override val deviceId: String,
    val eventType: String = "updateAccelerometerSettings",
    val sensitivity: Int,
    val automaticMode: Boolean,
    val informationSynthesizedTime: Long = System.currentTimeMillis(),
) : BaseEvent2(deviceId)
