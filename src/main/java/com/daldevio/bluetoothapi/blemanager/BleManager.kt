/*
 * Declares the Bluetooth Low Energy contract for these devices. It covers scanning with optional
 * address filters, observing adapter and per-device connection state, opening connections and
 * deriving secret keys. subscribeToDevice passes the connection data and a byte stream to a
 * caller-supplied step that returns the resulting stream.
 */
package com.daldevio.bluetoothapi.blemanager

import com.polidea.rxandroidble2.RxBleConnection
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.bluetoothapi.common.entity.BleConnectionData
import com.daldevio.bluetoothapi.common.entity.BleState
import javax.crypto.SecretKey
import com.polidea.rxandroidble2.scan.ScanResult
import io.reactivex.Observable
import io.reactivex.ObservableSource
interface BleManager {

  val connectionState: BleState

  fun observeConnectionState(): Observable<BleState>

  fun observeDeviceConnectionState(deviceBleMacAddress: String): Observable<RxBleConnection.RxBleConnectionState>

  fun observePuraDevices(
    deviceMacAddress: String? = null,
    deviceBleMacAddress: String? = null
  ): Observable<ScanResult>

  fun observePuraDevice(deviceMacAddress: String): Observable<ScanResult>

  fun getConnectionObservable(deviceBleMacAddress: String): Observable<BleConnectionData>

  /**
   * onError turns a connection failure into a replacement connection source. By default it
   * re-emits the same error.
   */
  fun <T> subscribeToDevice(
    deviceBleMacAddress: String,
    onConnectionEstablished: (BleConnectionData, Observable<ByteArray>) -> Observable<T>,
    onError: (Throwable) -> ObservableSource<BleConnectionData> = { Observable.error(it) }
  ): Observable<T>

  fun disconnectBle()

  fun toggleBluetooth(turnOn: Boolean)

  /**
   * getCustomId returns a nullable id, so a caller must handle null before passing the id to
   * generateSecretKey.
   */
  fun generateSecretKey(deviceMacAddress: String, fwVersion: DiffuserVersion, customId: ByteArray): SecretKey
  fun getCustomId(scanResult: ScanResult): ByteArray?
}
