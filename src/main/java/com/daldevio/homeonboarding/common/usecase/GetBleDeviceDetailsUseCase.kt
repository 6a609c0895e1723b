/*
 * Reads a diffuser's device details over Bluetooth for a given MAC address. It subscribes through
 * BleManager, sends the get-details command once the connection is up, and retries certain
 * connection and frame errors. The first details received are mapped to a DeviceDetailsEntity,
 * with the operating environment translated into the data-source enum, and the stream ends after
 * that one value.
 */
package com.daldevio.homeonboarding.common.usecase

import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.utility.RxUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.bluetoothapi.blemanager.BleManager
import com.daldevio.bluetoothapi.blufi.PuraBlufiCommands
import com.daldevio.bluetoothapi.common.entity.BleDeviceDetailsData
import com.daldevio.bluetoothapi.common.entity.BleDeviceOperatingEnv
import com.daldevio.bluetoothapi.common.entity.exception.BleFrameErrorException
import com.daldevio.bluetoothapi.common.entity.exception.BleUnableToConnectException
import com.daldevio.datasources.entity.DeviceDetailsEntity
import com.daldevio.datasources.entity.diffuser.OperatingEnv
import com.daldevio.homeonboarding.common.usecase.GetBleDeviceDetailsUseCase.GetBleDeviceDetailsRequestValues
import com.daldevio.homeonboarding.common.usecase.GetBleDeviceDetailsUseCase.GetBleDeviceDetailsResponseValues
import io.reactivex.Observable
import java.util.concurrent.TimeoutException
import org.koin.core.annotation.Factory
import com.daldevio.base.rx.RetryWithDelayObservable

@Factory
class GetBleDeviceDetailsUseCase(
	private val bleManager: BleManager,
) : RxUseCase<GetBleDeviceDetailsRequestValues, GetBleDeviceDetailsResponseValues>() {

	override fun executeUseCase(requestValues: GetBleDeviceDetailsRequestValues?): Observable<GetBleDeviceDetailsResponseValues> {
		return withRequestValues(requestValues) { it.run {
			// The callback runs only after BleManager has set up a connection, and it uses that
			// connection's write characteristic and notification stream to send the get-details
			// command.
			val subscription = bleManager.subscribeToDevice(
				deviceBleMacAddress = deviceMacAddress,
				onConnectionEstablished = { bleConnBuilder, notificationsObservable ->
					PuraBlufiCommands.cmdGetDeviceDetailsObservable(
						bleConnection = bleConnBuilder.bleConnection,
						notifications = notificationsObservable,
						blufiWriteCharacteristic = bleConnBuilder.writeCharacteristic,
					)
				}
			)

			// The retry lambda calls disconnectBle for every error it sees, whether or not it then
			// allows a retry. Only the four listed exception types return true.
			subscription
				.retryWhen(
					RetryWithDelayObservable(
						NUMBER_OF_RETRIES_WHEN_GETTING_DEVICE_DETAILS,
						RETRY_DELAY_ON_ERROR_WHEN_GETTING_DEVICE_DETAILS,
					) { throwable ->
						bleManager.disconnectBle()
						return@RetryWithDelayObservable (throwable is BleUnableToConnectException)
							|| (throwable is BleDisconnectedException)
							|| (throwable is TimeoutException)
							|| (throwable is BleFrameErrorException) // we retry 5 times with 1500 ms delay
					}
				)
				.flatMap {
					// Each raw BleDeviceDetailsData item is converted here, so callers never see
					// the Bluetooth-layer type.
					Observable.just(GetBleDeviceDetailsResponseValues(deviceDetails = mapDeviceDetailsEntity(it)))
				}
				.take(1L)
		}
	}}

	class GetBleDeviceDetailsRequestValues(
		val deviceMacAddress: String,
	) : UseCase.RequestValues

	class GetBleDeviceDetailsResponseValues(
		val deviceDetails: DeviceDetailsEntity,
	) : UseCase.ResponseValues

	companion object {
		const val NUMBER_OF_RETRIES_WHEN_GETTING_DEVICE_DETAILS = 5
		const val RETRY_DELAY_ON_ERROR_WHEN_GETTING_DEVICE_DETAILS = 1500L
	}

	/**
	 * Each constant maps one-to-one by name. Because the when is an expression with no else
	 * branch, adding a new BleDeviceOperatingEnv value will not compile until it is mapped here.
	 */
	private fun mapBleOperatingEnvironmentToOperatingEnvironment(bleDeviceOperatingEnv: BleDeviceOperatingEnv) = when (bleDeviceOperatingEnv) {
		BleDeviceOperatingEnv.UNKNOWN -> OperatingEnv.UNKNOWN
		BleDeviceOperatingEnv.DEV -> OperatingEnv.DEV
		BleDeviceOperatingEnv.STAGING -> OperatingEnv.STAGING
		BleDeviceOperatingEnv.PRODUCTION -> OperatingEnv.PRODUCTION
	}

	/**
	 * The device is identified by its MAC address. A missing hardware or firmware version
	 * stays null rather than failing.
	 */
	private fun mapDeviceDetailsEntity(bleDetailsData: BleDeviceDetailsData) = DeviceDetailsEntity(
		deviceMacAddress = bleDetailsData.deviceMacAddress,
		hwVersion = bleDetailsData.hwVersion?.let { DiffuserVersion.fromRawVersion(it) },
		fwVersion = bleDetailsData.fwVersions?.let { DiffuserVersion.fromRawVersion(it) },
		operatingEnv = mapBleOperatingEnvironmentToOperatingEnvironment(bleDetailsData.operatingEnv),
	)

}
