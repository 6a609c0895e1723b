/*
 * Declares the suspending backend calls that a device setup flow makes, from firmware status
 * checks through registration and claiming to final setup, room configuration and reading settings
 * back. Every call must run inside a coroutine, and several results are nullable, so callers must
 * handle a missing response.
 */
package unnamed

import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.utility.EmojiString
import com.daldevio.rest.services.devicesetup.DeviceSetupResponseEntity
import com.daldevio.rest.services.onboarding.OtaStatusResponseEntity

interface DeviceSetupApi {

    suspend fun getOtaStatus(
        deviceId: String,
        deviceType: Int,
        deviceVersion: String,
        currentOtaVersion: Int
    ): OtaStatusResponseEntity

    /**
     * Only a success flag comes back, so registration yields no response body to the caller.
     */
    suspend fun registerDevice(
        deviceId: String,
        serialNumber: String,
        modelNumber: String,
        hwVersion: DiffuserVersion,
        fwVersion: DiffuserVersion,
        ssid: String,
        userId: String
    ): Boolean

    /**
     * Null means no claim info was obtained, and callers must check it before use.
     */
    suspend fun fetchClaimInfo(
        claimingToken: String,
        modelCode: Int
    ): AccessTokenWithExpiry?

    suspend fun completeDeviceSetup(
        deviceId: String,
        hwVersion: DiffuserVersion,
        fwVersion: DiffuserVersion,
        timezone: String,
        model: Int
    ): DeviceSetupResponseEntity?

    suspend fun updateRoomDetails(
        deviceId: String,
        roomName: EmojiString,
        roomType: String,
        location: DiffuserLocation,
        timezoneId: String,
        fragranceLeftCode: String,
        fragranceRightCode: String
    )

    /**
     * The result is nullable and must be checked before the settings are read.
     */
    suspend fun getDeviceSettings(
        deviceId: String
    ): DeviceProvisionEntity?
}
