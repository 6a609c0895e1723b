/*
 * Declares the source of diffuser state and mixes RxJava with coroutines. Single gives a one-off
 * snapshot, Flowable and Observable stream updates, and SharedFlow carries fetch status,
 * connection status and schedule record deltas. Lookups by id wrap results in Optional instead of
 * null. Callers start and stop the data observer and register DeviceEventListener instances
 * themselves.
 */
package com.daldevio.datasources.repositories

import com.daldevio.base.utility.DiffuserModel
import com.daldevio.datasources.entity.diffuser.CarDiffuser
import com.daldevio.datasources.entity.diffuser.Diffuser
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.entity.diffuser.ScheduleRecordDelta
import com.daldevio.datasources.utility.DeviceStateObserverConnectionStatus
import com.daldevio.datasources.utility.DiffuserDataFetchStatus
import com.daldevio.base.rx.Optional
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import kotlinx.coroutines.flow.SharedFlow

interface DeviceStateRepository {

    fun getDiffusers(): Single<List<Diffuser>>
    /**
     * Takes a vararg of DiffuserModel, so callers may pass none, one or several models.
     */
    fun observeDiffusers(vararg diffuserModels: DiffuserModel): Flowable<List<Diffuser>>
    fun getHomeDiffuser(diffuserId: String): Single<Optional<HomeDiffuser>>
    fun observeHomeDiffuser(diffuserId: String): Observable<Optional<HomeDiffuser>>

    fun getHomeDiffusers(): Single<List<HomeDiffuser>>
    fun observeHomeDiffusers(): Flowable<List<HomeDiffuser>>

    /**
     * updater maps the current HomeDiffuser to a new one. This is the only suspend member of the
     * interface.
     */
    suspend fun updateLocalHomeDiffuserState(
        deviceId: String, updater: (HomeDiffuser) -> HomeDiffuser
    )

    fun getCarDiffuser(diffuserId: String): Single<Optional<CarDiffuser>>
    fun observeCarDiffuser(diffuserId: String): Observable<Optional<CarDiffuser>>
    fun getCarDiffusers(): Single<List<CarDiffuser>>
    fun observeCarDiffusers(): Flowable<List<CarDiffuser>>
    /**
     * Emits the diffuser count as a stream of Long.
     */
    fun observeDiffuserCount(): Flowable<Long>
    /**
     * Not wrapped in Rx or suspend, so the timezone list is returned synchronously.
     */
    fun getSupportedTimezones(): List<String>
    fun clearData()
    /**
     * Callers control the observer's lifetime through this start and stop pair.
     */
    fun startDataObserver()
    fun stopDataObserver()
    /**
     * Removal takes the listener instance, so callers need to keep the reference they added.
     */
    fun addDeviceEventListener(listener: DeviceEventListener)
    fun removeDeviceEventListener(listener: DeviceEventListener)
    fun observeDataFetchState(): SharedFlow<DiffuserDataFetchStatus>
    fun observeConnectionState(): SharedFlow<DeviceStateObserverConnectionStatus>
    fun observeScheduleRecordDeltas(): SharedFlow<ScheduleRecordDelta>
}
