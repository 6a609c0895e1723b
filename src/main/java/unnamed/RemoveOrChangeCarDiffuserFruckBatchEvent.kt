/*
 * Holds one event's fields and passes deviceId to BaseEvent2; informationSynthesizedTime defaults
 * to the construction time.
 */
package unnamed

data class RemoveOrChangeCarDiffuserFruckBatchEvent(
    private val deviceId: String,
    val eventType: String = "changedFruck",
    val fragranceCode: String?,
    val fragranceWearTime: Long,
    val informationSynthesizedTime: Long = System.currentTimeMillis(), // in milliseconds
    val fragranceCartridgeId: String?,
) : BaseEvent2(deviceId) {
    /**
     * Exposes deviceId, which is private and so has no generated getter.
     */
    override fun getDeviceId(): String {
        return deviceId
    }
}
