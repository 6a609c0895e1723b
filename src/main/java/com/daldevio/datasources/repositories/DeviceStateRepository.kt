package com.daldevio.datasources.repositories

import com.daldevio.base.utility.DiffuserModel
import com.daldevio.datasources.entity.diffuser.CarDiffuser
import com.daldevio.datasources.entity.diffuser.Diffuser
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.entity.diffuser.ScheduleRecordDelta
import com.daldevio.datasources.utility.DeviceStateObserverConnectionStatus
import com.daldevio.datasources.utility.DiffuserDataFetchStatus
import kotlinx.coroutines.flow.SharedFlow
import unnamed.OptionalMap
import unnamed.huj
import unnamed.sve
import unnamed.t1a

/**
 * This interface mixes one-shot accessors, stream types and SharedFlow. Callers should choose by
 * the return type.
 */
interface DeviceStateRepository {

    fun getDiffusers(): huj<List<Diffuser>>
    /**
     * Because the parameter is vararg, this can be called with no models at all.
     */
    fun observeDiffusers(vararg diffuserModels: DiffuserModel): t1a<List<Diffuser>>
    fun getHomeDiffuser(diffuserId: String): huj<OptionalMap>
    fun observeHomeDiffuser(diffuserId: String): sve<OptionalMap>

    fun getHomeDiffusers(): huj<List<HomeDiffuser>>

    /**
     * updater is a function from the current HomeDiffuser to a HomeDiffuser.
     */
    suspend fun updateLocalHomeDiffuserState(
        deviceId: String, updater: (HomeDiffuser) -> HomeDiffuser
    )

    fun getCarDiffuser(diffuserId: String): huj<OptionalMap>
    fun observeCarDiffuser(diffuserId: String): sve<OptionalMap>
    fun getCarDiffusers(): huj<List<CarDiffuser>>
    fun observeCarDiffusers(): t1a<List<CarDiffuser>>
    fun observeDiffuserCount(): t1a<Long>
    fun getSupportedTimezones(): List<String>
    fun clearData()
    /**
     * startDataObserver and stopDataObserver come as a pair.
     */
    fun startDataObserver()
    fun stopDataObserver()
    /**
     * Listeners are added and removed by reference through these two methods.
     */
    fun addDeviceEventListener(listener: DeviceEventListener)
    fun removeDeviceEventListener(listener: DeviceEventListener)
    /**
     * These return SharedFlow, so several collectors can receive the same emissions.
     */
    fun observeDataFetchState(): SharedFlow<DiffuserDataFetchStatus>
    fun observeConnectionState(): SharedFlow<DeviceStateObserverConnectionStatus>
    fun observeScheduleRecordDeltas(): SharedFlow<ScheduleRecordDelta>
}
