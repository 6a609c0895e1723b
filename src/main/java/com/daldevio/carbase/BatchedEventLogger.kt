/*
 * Contract for logging a batch event for a device, returning a nullable CarDiffuser.
 */
package com.daldevio.carbase

import com.daldevio.carbase.entities.BatchEvent
import com.daldevio.datasources.entity.diffuser.CarDiffuser

interface BatchedEventLogger {

    suspend fun log(event: BatchEvent, deviceId: String): CarDiffuser?

}
