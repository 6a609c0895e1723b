/*
 * Reads a diffuser's details over BLE and emits them as a single use-case response. executeUseCase
 * passes the request's MAC address and bleConnectionStream to DeviceObservableUtils.observeDevice.
 * bleConnectionStream sends the Blufi device-details request from the connection data and the
 * notification stream. The resulting details data is combined with a RetryWithDelayObservable that
 * uses shouldRetry, mapped through toDeviceDetailsResponse and cut to the first result. The
 * mapping layer turns raw BLE data into DeviceDetails, converting raw version values with
 * DiffuserVersion and the operating environment into DeviceKind.
 */
package unnamed

import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.rx.RetryWithDelayObservable
import com.daldevio.base.utility.RxUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.bluetoothapi.common.entity.exception.BleFrameErrorException
import com.daldevio.bluetoothapi.common.entity.exception.BleUnableToConnectException
import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.util.concurrent.TimeoutException

class DeviceDetailsUseCase
    constructor(
        @JvmField val bleManager: BleManager,
    ) : RxUseCase<DeviceDetailsUseCase.DeviceRequestValues, DeviceDetailsUseCase.DeviceResponseValues>() {
        // region UseCaseFlow
        override fun executeUseCase(requestValues: DeviceRequestValues?): Observable<DeviceResponseValues> =
            withRequestValues(requestValues) {
                // The retry object is given maxRetries 5, a 1500 ms delay and shouldRetry as its
                // predicate. take(1) completes the stream after the first response, so at most one
                // DeviceResponseValues is emitted per execution even if the device keeps sending
                // details.
                DeviceObservableUtils
                    .observeDevice(bleManager, deviceMacAddress, ::bleConnectionStream)
                    .L0(
                        RetryWithDelayObservable(
                            maxRetries = 5,
                            retryDelayMilliseconds = 1500L,
                            predicate = ::shouldRetry,
                        ),
                    ).a0 { bleDetailsEntity -> bleDetailsEntity.toDeviceDetailsResponse() }
                    .take(1)
            }

        // endregion
        // region DataLayer
        private fun bleConnectionStream(
            bleConnectionData: BleConnectionData,
            notifications: Observable<ByteArray>,
        ): Observable<BlufiFrame> =
            BlufiCommands.requestDeviceDetails(
                bleConnectionData.device,
                notifications,
                null,
                bleConnectionData.uuid,
            )

        // Each error passed here disconnects the BLE manager before the decision, including errors
        // that are not retried. Only connection failure, disconnection, timeout and frame errors
        // return true; any other Throwable returns false.
        private fun shouldRetry(t: Throwable): Boolean {
            bleManager.disconnect()
            return t is BleUnableToConnectException ||
                t is BleDisconnectedException ||
                t is TimeoutException ||
                t is BleFrameErrorException
        }

        // endregion
        // region MapLayer
        private fun BleDeviceDetailsData.toDeviceDetails(): DeviceDetails =
            DeviceDetails(
                this.deviceMacAddress,
                this.hwVersion?.let { DiffuserVersion.fromRawVersion(it) },
                this.fwVersions?.let { DiffuserVersion.fromRawVersion(it) },
                this.operatingEnv.toEnvironment(),
            )

        // The when has no else branch and covers every DiffuserEnvironment constant, so adding a
        // constant to that enum stops this from compiling until it is mapped here.
        private fun DiffuserEnvironment.toEnvironment(): DeviceKind =
            when (this) {
                DiffuserEnvironment.UNKNOWN -> DeviceKind.UNKNOWN
                DiffuserEnvironment.DEV -> DeviceKind.DEV
                DiffuserEnvironment.STAGING -> DeviceKind.STAGING
                DiffuserEnvironment.PRODUCTION -> DeviceKind.PRODUCTION
            }

        // Maps the data to DeviceDetails, wraps it in DeviceResponseValues and returns it as an
        // ObservableSource for the stream built in executeUseCase.
        private fun BleDeviceDetailsData.toDeviceDetailsResponse(): ObservableSource<DeviceResponseValues> =
            Observable.t0(DeviceResponseValues(toDeviceDetails()))

        // endregion
        /**
         * Request data for the DeviceDetailsUseCase
         *
         * @param deviceMacAddress The Diffuser's mac address
         */
        class DeviceRequestValues(
            val deviceMacAddress: String,
        ) : UseCase.RequestValues

        /**
         * Representation of the response of the DeviceDetailsUseCase
         *
         * @param deviceDetailsEntity The Diffuser's details
         */
        class DeviceResponseValues(
            val deviceDetailsEntity: DeviceDetails,
        ) : UseCase.ResponseValues
    }
