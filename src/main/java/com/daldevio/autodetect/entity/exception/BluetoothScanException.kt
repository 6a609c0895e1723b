package com.daldevio.autodetect.entity.exception

import com.daldevio.base.entities.BLEConnectivityErrorState

/**
 * Indicates that a bluetooth scan error occurred.
 */
class BluetoothScanException(
  val bleConnectivityErrorState: BLEConnectivityErrorState,
  override val message: String,
) : Exception()
