/*
 * Registers the BLE API's dependency-injection bindings with Koin. The data processor, CBOR helper
 * and DFU-based update manager are single app-wide instances, each bound to its interface. The two
 * device managers live in the "diffuserScope" scope, so each opened scope gets its own pair. The
 * extension function exposes this module through BleApiKoinModule.
 */
package unnamed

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
import org.koin.core.module.dsl.singleOf
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

val bleApiModule = module {
    singleOf(::BLEDeviceDataProcessorImpl) bind BLEDeviceDataProcessor::class
    singleOf(::CBORHelperImpl) bind CBORHelper::class
    singleOf(::BLEDeviceOTAUpdateDFUManagerImpl) bind BLEDeviceOTAUpdateManager::class

    // Scoped instances are created once per open scope of this name and dropped when it closes.
    // They can only be resolved from inside such a scope.
    scope(named("diffuserScope")) {
        // get() resolves the constructor argument from the same container at creation time.
        scoped { BLEDeviceManagerImpl(get()) } bind BLEDeviceManager::class
        scoped { BLECarDiffuserManagerImpl(get()) } bind BLECarDiffuserManager::class
    }
}

fun BleApiKoinModule.koinModule() = bleApiModule
