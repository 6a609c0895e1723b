/*
 * Builds the Bluetooth API Koin module with two singletons: a BLE manager exposed as BleManager
 * and a crypto helper exposed as CryptoHelper.
 */
package org.koin.ksp.generated

import com.daldevio.bluetoothapi.blemanager.BleManager
import com.daldevio.bluetoothapi.blemanager.RxBleManager
import com.daldevio.bluetoothapi.common.CryptoHelper
import com.daldevio.bluetoothapi.common.CryptoHelperImpl
import com.daldevio.bluetoothapi.di.BluetoothApiKoinModule
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * The custom getter builds a new Module on each access, and module(false) leaves both singletons
 * to be created on first lookup.
 */
val com_daldevio_bluetoothapi_di_BluetoothApiKoinModule: Module get() = module(false) {
			single { RxBleManager(get()) } bind BleManager::class
		single { CryptoHelperImpl() } bind CryptoHelper::class
	}

/**
 * Koin Helpers - BluetoothApiKoinModule
 */
fun BluetoothApiKoinModule.getModule(): Module = com_daldevio_bluetoothapi_di_BluetoothApiKoinModule
