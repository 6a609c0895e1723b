/*
 * Event carrying a car diffuser's new display name, timestamped when the object is created.
 */
package unnamed

data class UpdateCarDiffuserNameBatchEvent(
    override val deviceId: String,
    val eventType: String = "changedDeviceDisplayName",
    val diffuserName: String,
    val informationSynthesizedTime: Long = System.currentTimeMillis(),
) : BaseEvent2(deviceId)
