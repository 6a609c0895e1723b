/*
 * Builds a car controller that is already linked to a car over Bluetooth, for tests that call
 * controller methods directly. It grants the Bluetooth permissions, installs the car on the radio
 * and starts Koin with the bindings the controller reads. Only then does it create and connect the
 * manager and build the controller. Because startKoin throws when a Koin context is already
 * running, every caller must stop Koin after each test.
 */
package com.daldevio.cardiffusercontrol

import android.Manifest
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.featureflags.LaunchDarkly
import com.daldevio.base.utility.DefaultDispatcherProvider
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.DispatcherProvider
import com.daldevio.bleapi.base.BLEDeviceDataProcessor
import com.daldevio.bleapi.base.BLEDeviceDataProcessorImpl
import com.daldevio.bleapi.base.BLEDeviceManagerImpl
import com.daldevio.bleapi.base.cbor.CBORHelper
import com.daldevio.bleapi.base.cbor.CBORHelperImpl
import com.daldevio.bleapi.base.entities.BLEDeviceAddress
import com.daldevio.bleapi.car.BLECarDiffuserManager
import com.daldevio.bleapi.car.BLECarDiffuserManagerImpl
import com.daldevio.carbase.BatchedEventLogger
import com.daldevio.carbase.LogCarDiffuserBatchEventUseCase
import com.daldevio.carbase.entities.BatchEvent
import com.daldevio.datasources.entity.diffuser.CarDiffuser as CarDiffuserEntity
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.emptyFlow
import org.junit.Assert.assertTrue
import org.koin.core.context.startKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.bledevice.BleRadio
import standin.bledevice.CarDiffuser

/**
 * The car screens' controller for [car] (a Car Pro in radio range, Bluetooth allowed), connected over Bluetooth as the
 * control screen connects it, with the Koin bindings those screens read: feature flags at their defaults, analytics and
 * batched car events going nowhere. Returns the controller and its Bluetooth manager.
 */
internal suspend fun connectedCarController(car: CarDiffuser): Pair<CarDiffuserController, BLECarDiffuserManager> {
    val app = RuntimeEnvironment.getApplication()
    // The scan and connect permissions are granted on the Robolectric application before the radio
    // is installed or any connection is attempted.
    shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    BleRadio.install(app, car)
    // This is lateinit so the scoped binding below can refer to it before it is assigned.
    // Resolving that binding before the assignment further down would throw
    // UninitializedPropertyAccessException.
    lateinit var manager: BLECarDiffuserManager
    startKoin {
        modules(module {
            single<DispatcherProvider> { DefaultDispatcherProvider() }
            single<BLEDeviceDataProcessor> { BLEDeviceDataProcessorImpl() }
            single<CBORHelper> { CBORHelperImpl() }
            single<LaunchDarkly> {
                // A dynamic proxy answers every flag call. Methods whose names end in Variation
                // return their second argument, observeFeatureFlag returns an empty flow, and any
                // other method returns null.
                Proxy.newProxyInstance(LaunchDarkly::class.java.classLoader, arrayOf(LaunchDarkly::class.java)) { _, m, a ->
                    if (m.name.endsWith("Variation")) a[1] else if (m.name == "observeFeatureFlag") emptyFlow<Any>() else null
                } as LaunchDarkly
            }
            single<AnalyticsRepository> {
                // A dynamic proxy that returns null from every analytics method.
                Proxy.newProxyInstance(AnalyticsRepository::class.java.classLoader, arrayOf(AnalyticsRepository::class.java)) { _, _, _ -> null } as AnalyticsRepository
            }
            // Bound in the scope named diffuserScope. The lambda reads manager only when the
            // binding is resolved, which is after the assignment below.
            scope(named("diffuserScope")) { scoped<BLECarDiffuserManager> { manager } }
            // factory builds a new use case on each request. Its logger ignores every event and
            // returns no entity.
            factory { LogCarDiffuserBatchEventUseCase(object : BatchedEventLogger {
                override suspend fun log(event: BatchEvent, deviceId: String): CarDiffuserEntity? = null
            }) }
        })
    }
    manager = BLECarDiffuserManagerImpl(BLEDeviceManagerImpl(app))
    // The connect call gets a 5_000 timeout and must return true, or the test stops here before
    // any controller exists. The !! throws if the car's address does not parse.
    assertTrue(manager.connect(BLEDeviceAddress.from(car.address)!!, 5_000))
    // The controller id is the MAC address without colons, so AA:BB:CC:DD:EE:FF becomes
    // AABBCCDDEEFF. The address field set below keeps the colons.
    val controller = CarDiffuserController(app, car.address.replace(":", ""))
    controller.diffuserMACAddress = car.address
    controller.diffuserModel = DiffuserModel.PURA_CAR_PRO
    return controller to manager
}
