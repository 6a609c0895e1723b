/*
 * Declares suspending car diffuser calls: onboarding and forgetting a device, each reporting a
 * Boolean; fetching OTA configuration for a version; and logging batched events.
 */
package com.daldevio.datasources.repositories

import com.daldevio.datasources.entity.OnboardCarDiffuser
import com.daldevio.datasources.entity.diffuser.CarDiffuser
import com.daldevio.datasources.entity.diffuser.CarDiffuserOTAData
import com.daldevio.rest.services.cardiffusersetup.BatchEventRequestEntity

interface CarDiffuserRepository {
    suspend fun onboardCarDiffuser(onboardCarDiffuser: OnboardCarDiffuser): Boolean
    suspend fun forgetCarDiffuser(deviceId: String): Boolean
    /**
     * The result is nullable, so callers must handle getting no OTA data back.
     */
    suspend fun getCarDiffuserOTAConfig(
        deviceId: String,
        deviceVersion: String
    ): CarDiffuserOTAData?

    suspend fun logBatchedEvents(
        deviceId: String,
        batchedEvents: List<BatchEventRequestEntity>
    ): CarDiffuser?
}
