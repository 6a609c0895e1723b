/*
 * Declares one suspending fetch of room name data, whose list may be null.
 */
package com.daldevio.datasources.repositories

import com.daldevio.datasources.entity.diffuser.DiffuserNameData

interface RoomNamesRepository {
    suspend fun getRoomNames(): List<DiffuserNameData>?
}
