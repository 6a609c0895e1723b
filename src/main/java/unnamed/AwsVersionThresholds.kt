package unnamed

import com.daldevio.base.entities.DiffuserVersion

/**
 * Lowest firmware and hardware versions that talk to AWS IoT (firmware 6.x, hardware 4.x).
 */
object AwsVersionThresholds {
    fun minFirmwareVersion(): DiffuserVersion = DiffuserVersion(6, 0, 0)
    fun minHardwareVersion(): DiffuserVersion = DiffuserVersion(4, 0, 0)
}
