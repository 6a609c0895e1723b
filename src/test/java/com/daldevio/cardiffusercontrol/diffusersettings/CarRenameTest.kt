package com.daldevio.cardiffusercontrol.diffusersettings

import android.Manifest
import android.app.Application
import com.daldevio.base.utility.DefaultDispatcherProvider
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.DispatcherProvider
import com.daldevio.bleapi.base.BLEDeviceDataProcessor
import com.daldevio.bleapi.base.BLEDeviceDataProcessorImpl
import com.daldevio.bleapi.base.BLEDeviceManagerImpl
import com.daldevio.bleapi.base.cbor.CBORHelper
import com.daldevio.bleapi.base.cbor.CBORHelperImpl
import com.daldevio.bleapi.base.entities.BLEDeviceAddress
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.car.BLECarDiffuserManager
import com.daldevio.bleapi.car.BLECarDiffuserManagerImpl
import com.daldevio.carbase.BatchedEventLogger
import com.daldevio.carbase.LogCarDiffuserBatchEventUseCase
import com.daldevio.carbase.entities.BatchEvent
import com.daldevio.cardiffusercontrol.CarDiffuserController
import com.daldevio.datasources.entity.diffuser.CarDiffuser as CarDiffuserEntity
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.bledevice.BleRadio
import standin.bledevice.CarDiffuser

/** The name screen's save: the controller writes the new name to the car over Bluetooth. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CarRenameTest {

    private val car = CarDiffuser()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun theNewNameReachesTheCar() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        BleRadio.install(app, car)
        lateinit var manager: BLECarDiffuserManager
        startKoin {
            modules(module {
                single<DispatcherProvider> { DefaultDispatcherProvider() }
                single<BLEDeviceDataProcessor> { BLEDeviceDataProcessorImpl() }
                single<CBORHelper> { CBORHelperImpl() }
                scope(named("diffuserScope")) { scoped<BLECarDiffuserManager> { manager } }
                factory { LogCarDiffuserBatchEventUseCase(object : BatchedEventLogger {
                    override suspend fun log(event: BatchEvent, deviceId: String): CarDiffuserEntity? = null
                }) }
            })
        }
        manager = BLECarDiffuserManagerImpl(BLEDeviceManagerImpl(app))
        assertTrue(manager.connect(BLEDeviceAddress.from(car.address)!!, 5_000))
        val controller = CarDiffuserController(app, car.address.replace(":", ""))
        controller.diffuserMACAddress = car.address
        controller.diffuserModel = DiffuserModel.PURA_CAR_PRO

        controller.executeSetDiffuserNameCommand(
            manager.carDiffuserConnectivityState.value as BLEDeviceConnectivityState.Connected,
            "Road Trip",
        )

        withTimeout(5_000) { while (car.nickname != "Road Trip") delay(20) }
    }
}
