/*
 * Declares suspending configuration calls for a diffuser keyed by device id. They cover Wi-Fi,
 * room name and type, timezone, fragrance per bay, ambient mode and position, and forgetting the
 * device.
 */
package com.daldevio.datasources.repositories

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.EmojiString

interface DeviceSetupRepository {
    /**
     * This is the only call here that returns a value, a Boolean.
     */
    suspend fun setWifi(deviceId: String,
                        ssid: String): Boolean

    suspend fun setRoomName(deviceId: String,
                            roomName: EmojiString,
                            roomType: String)

    suspend fun setTimezone(deviceId: String,
                            timezoneId: String)

    /**
     * Takes a fragrance code and a bay. The smart vial variant also takes a vialId, and
     * removeFragrance takes only the bay.
     */
    suspend fun setFragrance(deviceId: String,
                             fragranceCode: String,
                             bayType: DiffuserBayType)

    suspend fun updateSmartVialFragrance(deviceId: String,
                                         fragranceCode: String,
                                         vialId: String,
                                         bayType: DiffuserBayType)

    suspend fun removeFragrance(deviceId: String,
                                bayType: DiffuserBayType)

    suspend fun forgetDevice(deviceId: String)

    suspend fun setAmbientMode(deviceId: String,
                               isAmbientModeEnabled: Boolean)

    /**
     * position is a plain Int, and this contract states no range for it.
     */
    suspend fun setDevicePosition(deviceId: String,
                                  position: Int)
}
