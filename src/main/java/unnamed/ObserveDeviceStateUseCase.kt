/*
 * Watches one device's state in the repository and emits a Response each time its OTA info
 * changes. The Rx chain filters and unwraps the device, drops repeats of the same otaInfo and
 * fails if no new value arrives in time. The result is turned into a Flow, mapped to Response by
 * DeviceStateFlow and run on the IO dispatcher.
 */
package unnamed

import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.rx.Optional
import com.daldevio.base.rx.RxSchedulers
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UseCase
import com.daldevio.homeonboarding.homesetup.updateinfo.common.OtaObservationDistinctValueTimeoutException
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.rx3.asFlow
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class ObserveDeviceStateUseCase(
    private val deviceStateRepository: DeviceStateRepository
) : FlowUseCase<ObserveDeviceStateUseCase.Request, ObserveDeviceStateUseCase.Response>() {
    override fun executeUseCase(requestValues: Request?): Flow<Response> {
        when(requestValues) {
            // A missing request fails at call time, before any flow is built.
            null -> throw NullPointerException("No request values passed to the UseCase")
            else -> {
                // Because timeout sits after distinctUntilChanged, repeated equal otaInfo values
                // do not reset it: with retrySeconds 30, thirty seconds without a changed value
                // ends the stream with an error.
                val device = deviceStateRepository.observeDeviceState(requestValues.deviceId)
                    .y(requestValues.timeoutMillis, TimeUnit.MILLISECONDS, RxSchedulers.computation)
                    .filter { opt -> isMatchingDevice(requestValues, opt) }
                    .map { it.get() }
                    .distinctUntilChanged { previous, current ->
                        previous.otaInfo == current.otaInfo
                    }
                    .timeout(requestValues.retrySeconds, TimeUnit.SECONDS)
                    .onErrorResumeNext { error -> mapTimeoutError(error) }
                val flow = device.asFlow()
                // Repository subscription and mapping run on the IO dispatcher, not in the
                // collector's context.
                return DeviceStateFlow(flow).flowOn(LocalDispatchers.IO)
            }
        }
    }
    /**
     * timeoutMillis, 50 by default, feeds the first operator of the chain; retrySeconds bounds the
     * wait for each distinct value.
     */
    class Request(
        val deviceId: String,
        val timeoutMillis: Long = 50L,
        val retrySeconds: Long
    ) : UseCase.RequestValues
    /**
     * The OTA fields are null when the device reports no otaInfo.
     */
    class Response(
        val otaStatus: OtaStatusData?,
        val progress: Int?,
        val status: String?,
        val modelCode: Int?,
        val version: DiffuserVersion?,
        val deviceType: DiffuserModel
    ) : UseCase.ResponseValues
    class DeviceStateFlow(private val upstream : Flow<HomeDiffuser>) : Flow<Response> {
        class MappingCollector(
            private val collector: FlowCollector<Response>
        ) : FlowCollector<HomeDiffuser> {
            override suspend fun emit(value: HomeDiffuser) {
                val otaInfo: OtaInfo? = value.otaInfo
                collector.emit(
                    Response(
                        otaStatus = otaInfo?.otaStatus,
                        progress = otaInfo?.progress,
                        status = otaInfo?.status,
                        modelCode = value.deviceModel.modelCode,
                        version = value.info.version,
                        deviceType = value.deviceModel
                    )
                )
            }
        }

        /**
         * Each upstream device is converted as it arrives, so errors from upstream reach the
         * collector unchanged.
         */
        override suspend fun collect(collector: FlowCollector<Response>) {
            upstream.collect(MappingCollector(collector))
        }
    }
    companion object {
        private fun isMatchingDevice(request: Request, device: Optional<*>): Boolean {
            // Empty optionals are dropped before get(), so the cast only runs on a present value.
            return !device.isEmpty && (device.get() as HomeDiffuser).deviceId == request.deviceId
        }

        private fun mapTimeoutError(error: Throwable): Observable<HomeDiffuser> {
            // Only TimeoutException is replaced by the OTA-specific error; any other error passes
            // on unchanged.
            return if (error is TimeoutException) {
                Observable.error(OtaObservationDistinctValueTimeoutException())
            } else {
                Observable.error(error)
            }
        }
    }
}
