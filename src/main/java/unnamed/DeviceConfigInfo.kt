package unnamed

/**
 * deviceId is nullable, so consumers must handle a missing id.
 */
data class DeviceConfigInfo(
    val finishedConfigStep: ConfigStep,
    val isAwsEnabled: Boolean,
    val isChangingWifi: Boolean,
    val isEncryptionEnabled: Boolean,
    val deviceId: String?
)
