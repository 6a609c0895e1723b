/*
 * Declares suspending calls for onboarding a diffuser. They cover preclaiming with a claiming
 * token and model code, beginning and finishing onboarding, initial setup, OTA status and
 * provision data. Setup and OTA status come back as rest response entities; the rest return
 * datasource entities or a Boolean.
 */
package com.daldevio.datasources.repositories

import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.utility.EmojiString
import com.daldevio.datasources.entity.DataDeviceProvisionEntity
import com.daldevio.datasources.entity.DataPreclaimTokenEntity
import com.daldevio.datasources.entity.diffuser.DiffuserLocation
import com.daldevio.rest.services.devicesetup.DeviceSetupResponseEntity
import com.daldevio.rest.services.onboarding.OtaStatusResponseEntity

interface DeviceOnboardingRepository {
    //Onboarding
    suspend fun preclaimDevice(
        claimingToken: String,
        modelCode: Int
    ): DataPreclaimTokenEntity

    /**
     * Returns a Boolean. It takes the hardware and firmware versions as DiffuserVersion, plus the
     * Wi-Fi ssid and the user id.
     */
    suspend fun onboardBegin(
        deviceId: String,
        serialNumber: String,
        modelNumber: String,
        hwVersion: DiffuserVersion,
        fwVersion: DiffuserVersion,
        ssid: String,
        userId: String
    ): Boolean

    /**
     * location is nullable, so callers may finish onboarding without a DiffuserLocation. Both
     * fragrance codes are required.
     */
    suspend fun onboardFinish(
        deviceId: String,
        roomName: EmojiString,
        roomType: String,
        location: DiffuserLocation?,
        timezoneId: String,
        fragranceLeftCode: String,
        fragranceRightCode: String
    )

    suspend fun initialDeviceSetup(
        deviceId: String,
        hwVersion: DiffuserVersion,
        fwVersion: DiffuserVersion,
        timezone: String,
        model: Int
    ): DeviceSetupResponseEntity

    /**
     * Unlike onboardBegin, the device version here is a plain String and the current OTA version
     * is an Int.
     */
    suspend fun getOtaStatus(
        deviceId: String,
        deviceType: Int,
        deviceVersion: String,
        currentOtaVersion: Int
    ): OtaStatusResponseEntity

    suspend fun getDeviceProvisionData(
        deviceId: String
    ): DataDeviceProvisionEntity

}
