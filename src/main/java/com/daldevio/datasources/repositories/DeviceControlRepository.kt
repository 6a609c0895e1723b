/*
 * Declares suspending commands that change a diffuser's behaviour, each keyed by device id. They
 * cover fragrance intensity per bay, diffusion mode, nightlight, timer, default bay and stopping
 * the diffuser. None of them returns a value.
 */
package com.daldevio.datasources.repositories

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.datasources.entity.diffuser.DiffuserController
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.datasources.entity.diffuser.DiffuserTimer

interface DeviceControlRepository {
    /**
     * Intensity is set for one DiffuserBayType, and the call also needs a DiffuserController.
     */
    suspend fun updateFragranceIntensity(deviceId: String,
                                         bayType: DiffuserBayType,
                                         intensity: FragranceIntensity,
                                         controller: DiffuserController)

    suspend fun changeDiffusionMode(deviceId: String,
                                    mode: String)

    suspend fun updateNightlight(deviceId: String,
                                 controller: DiffuserController,
                                 lightSettings: DiffuserLightSettings)

    /**
     * forceUpdate has no default, so every caller must choose it explicitly.
     */
    suspend fun updateTimer(deviceId: String, timer: DiffuserTimer, forceUpdate: Boolean)

    /**
     * The caller supplies isTimerRunning. scheduleIdEndTimePair defaults to null, so callers
     * without a schedule id and end time can omit it.
     */
    suspend fun updateDefaultBay(deviceId: String,
                                 bayType: DiffuserBayType,
                                 isTimerRunning: Boolean,
                                 scheduleIdEndTimePair: Pair<String, Long>? = null)

    suspend fun stopDiffuser(deviceId: String)
}
