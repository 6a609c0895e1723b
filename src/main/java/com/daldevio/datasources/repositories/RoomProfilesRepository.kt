/*
 * Declares suspending room-profile calls. They fetch profiles, post a profile or an experiment
 * opt-in for a device, and rename a diffuser, with each write returning a Boolean.
 */
package com.daldevio.datasources.repositories

import com.daldevio.datasources.entity.RoomProfileDataModel

interface RoomProfilesRepository {

    suspend fun getRoomProfiles(forceRefresh: Boolean = false): List<RoomProfileDataModel>
    /**
     * size and height are nullable Longs, while name and type are required.
     */
    suspend fun postRoomProfiles(
        deviceId: String,
        size: Long?,
        height: Long?,
        name: String,
        type: String
    ): Boolean
    suspend fun postRoomProfileExperiment(
        deviceId: String,
        optIn: Boolean
    ): Boolean

    suspend fun changeDiffuserName(deviceId: String, name: String): Boolean
}
