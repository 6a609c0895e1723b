/*
 * Turns repository updates for one diffuser into a Flow of OTA results, with the request giving
 * the device id, a debounce window and a timeout. Rx operators settle bursts, drop empty or
 * foreign devices and repeated OTA info, then the stream is bridged to a Flow, mapped to
 * OtaObservationResult and collected on the IO dispatcher.
 */
package com.daldevio.homeonboarding.homesetup.updateinfo.common

import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.rx.RxSchedulers
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.diffuser.OtaStatusData
import com.daldevio.datasources.repositories.DeviceStateRepository

import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx2.asFlow

import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

import io.reactivex.Observable

@Factory
class ObserveDiffuserOtaUseCase(
    @ScopeId(name = "userSessionId")
    private val deviceStateRepository: DeviceStateRepository
) : FlowUseCase<
        ObserveDiffuserOtaUseCase.DeviceObservationRequest,
        ObserveDiffuserOtaUseCase.OtaObservationResult>() {

    /**
     * A null requestValues throws NullPointerException right here, before any Flow exists;
     * otherwise the repository stream is only subscribed when the returned Flow is collected.
     */
    override fun executeUseCase(requestValues: DeviceObservationRequest?): Flow<OtaObservationResult> {

        // Order matters: debounce keeps the last state after a quiet gap of timeoutMillis (with
        // 50, updates 20 ms apart collapse to the final one), and since timeout follows
        // distinctUntilChanged, repeated OTA info never resets it, so with delaySeconds 30 no new
        // OTA state for 30 s ends the flow.
        return (requestValues?.let { request ->
            deviceStateRepository.observeHomeDiffuser(request.deviceId)
                .debounce(request.timeoutMillis, TimeUnit.MILLISECONDS, RxSchedulers.computation)
                .filter { diffuser -> !diffuser.isEmpty() && diffuser.get().diffuserId == request.deviceId }
                .map { diffuser -> diffuser.get() }
                .distinctUntilChanged { previous, latest ->
                    previous.otaInfo == latest.otaInfo
                }
                .timeout(request.delaySeconds, TimeUnit.SECONDS)
                // A timeout while waiting for a changed OTA state is reported as its own exception
                .onErrorResumeNext { error: Throwable ->
                    when (error) {
                        is TimeoutException -> Observable.error(OtaObservationDistinctValueTimeoutException())
                        else -> Observable.error(error)
                    }
                }
                .asFlow()
                .map { diffuser ->
                    OtaObservationResult(
                        otaStatusData = diffuser.otaInfo?.otaStatusData,
                        otaVersion = diffuser.otaInfo?.otaVersion,
                        diffuserVersion = diffuser.otaInfo?.diffuserVersion,
                        modelCode = diffuser.diffuserModel.modelCode,
                        fwVersion = diffuser.info.fwVersion,
                        deviceType = diffuser.diffuserModel
                    )
                }
        } ?: throw NullPointerException("No request values passed to the UseCase"))
            .flowOn(LocalDispatchers.IO)
    }

    /**
     * timeoutMillis is the debounce window; delaySeconds is the longest wait for the first or next
     * changed OTA state.
     */
    class DeviceObservationRequest(
        val deviceId: String,
        val timeoutMillis: Long = 50,
        val delaySeconds: Long
    ) : UseCase.RequestValues

    /**
     * OTA fields are null when the diffuser has no otaInfo; modelCode, fwVersion and deviceType
     * come from its model and info.
     */
    class OtaObservationResult(
        val otaStatusData: OtaStatusData?,
        val otaVersion: Int?,
        val diffuserVersion: String?,
        val modelCode: Int?,
        val fwVersion: DiffuserVersion?,
        val deviceType: DiffuserModel
    ) : UseCase.ResponseValues
}
