/*
 * Base for use cases that start a device update and confirm it through the device's reported
 * state. Subclasses supply the update flow and a predicate that recognises the updated
 * HomeDiffuser, and executeUseCase pairs the two.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.DeviceOfflineException
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.repositories.DeviceStateRepository
import io.reactivex.Observable
import io.reactivex.functions.Predicate
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.rx2.asFlow

abstract class ObserveUpdateUseCase<T : ObserveUpdateUseCase.DeviceUpdateRequest, K : ObserveUpdateUseCase.DeviceUpdateResponse>(val deviceStateRepository: DeviceStateRepository) : FlowUseCase<T, K>() {

    abstract class DeviceUpdateRequest(val deviceId: String) : UseCase.RequestValues

    abstract class DeviceUpdateResponse : UseCase.ResponseValues

    abstract fun executeUpdate(requestValues: T): Flow<K>

    abstract fun getVerifyUpdatePredicate(requestValues: T): Predicate<HomeDiffuser>

    override fun executeUseCase(requestValues: T?): Flow<K> {
        // A null request fails at once, before any update starts.
        requestValues ?: throw NullPointerException("No request values passed to the UseCase")
        val updateFlow = executeUpdate(requestValues)

        // Takes the first non-empty report that matches the predicate. It errors with
        // DeviceOfflineException if that device is offline, or with a timeout error if no match
        // arrives within 20 seconds.
        val verifyReport = deviceStateRepository.observeHomeDiffuser(requestValues.deviceId)
            .filter { !it.isEmpty() }
            .map { it.get() }
            .filter(getVerifyUpdatePredicate(requestValues))
            .take(1)
            .flatMap {
                if (it.isOnline) {
                    Observable.just(it)
                } else {
                    Observable.error<HomeDiffuser>(DeviceOfflineException())
                }
            }
            .timeout(20, TimeUnit.SECONDS)
            .asFlow()

        // combine emits nothing until both flows have produced a value, then forwards the latest
        // update value; a verification error fails the combined flow.
        return updateFlow.combine(verifyReport) {
            updateRespFlow, reportResponse -> updateRespFlow
        }
    }
}
