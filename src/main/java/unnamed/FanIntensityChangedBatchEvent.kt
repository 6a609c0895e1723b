/*
 * Records a fan intensity change for one device. Its timestamp defaults to the creation time in
 * epoch milliseconds.
 */
package unnamed

data class FanIntensityChangedBatchEvent(
    override val deviceId: String,
    val eventType: String = "diffusionChanged",
    val fanIntensity: Int,
    val informationSynthesizedTime: Long = System.currentTimeMillis()
) : BaseEvent(deviceId)
