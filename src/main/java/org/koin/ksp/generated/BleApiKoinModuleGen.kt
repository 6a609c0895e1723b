/*
 * Registers the BLE services in Koin and exposes them through an extension on BleApiKoinModule.
 * The data processor, CBOR helper and OTA update manager are app-wide singletons. The device
 * manager and car diffuser manager live only inside the "diffuserScope" scope. The Context they
 * need must come from another loaded module.
 */
@file:JvmName("BleApiKoinModuleGencom_daldevio_bleapi_base_diKt")

package org.koin.ksp.generated

import android.content.Context
import com.daldevio.bleapi.base.BLEDeviceDataProcessor
import com.daldevio.bleapi.base.BLEDeviceDataProcessorImpl
import com.daldevio.bleapi.base.BLEDeviceManager
import com.daldevio.bleapi.base.BLEDeviceManagerImpl
import com.daldevio.bleapi.base.BLEDeviceOTAUpdateManager
import com.daldevio.bleapi.base.cbor.CBORHelper
import com.daldevio.bleapi.base.cbor.CBORHelperImpl
import com.daldevio.bleapi.base.di.BleApiKoinModule
import com.daldevio.bleapi.base.ota.dfu.BLEDeviceOTAUpdateDFUManagerImpl
import com.daldevio.bleapi.car.BLECarDiffuserManager
import com.daldevio.bleapi.car.BLECarDiffuserManagerImpl
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

fun BleApiKoinModule.getModule(): Module {
    return com_daldevio_bleapi_base_di_BleApiKoinModule
}

public val com_daldevio_bleapi_base_di_BleApiKoinModule: Module get() = module {
	single { _ -> BLEDeviceDataProcessorImpl() } bind BLEDeviceDataProcessor::class
	single { _ -> CBORHelperImpl() } bind CBORHelper::class
	single { _ -> BLEDeviceOTAUpdateDFUManagerImpl(get<Context>()) } bind BLEDeviceOTAUpdateManager::class
	// Scoped definitions are not visible from the root scope. Each open diffuserScope instance
	// holds its own device manager, and the car diffuser manager is built on that same scope's
	// BLEDeviceManager.
	scope(named("diffuserScope")) {
		scoped { _ -> BLEDeviceManagerImpl(get<Context>()) } bind BLEDeviceManager::class
		scoped { _ -> BLECarDiffuserManagerImpl(get<BLEDeviceManager>()) } bind BLECarDiffuserManager::class
	}
}
