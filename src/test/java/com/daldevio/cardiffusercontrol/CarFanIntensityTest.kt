/*
 * Runs CarDiffuserController's set-intensity path with both its Bluetooth side and its event log
 * replaced by in-memory fakes. CarLink delegates BLEDeviceManager to a proxy that throws on every
 * call. It overrides only the two state flows, the job setter, executeCommand and acquire.
 * executeCommand records each command and emits an answer into a replaying shared flow, which
 * acquire hands back. The test registers a BLECarDiffuserManagerImpl over CarLink in the
 * diffuserScope Koin scope and a LogCarDiffuserBatchEventUseCase over BatchLog. It then waits for
 * the logged event and checks the written command, the event and the controller's intensity.
 */
package com.daldevio.cardiffusercontrol

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import com.daldevio.base.utility.DefaultDispatcherProvider
import com.daldevio.base.utility.DispatcherProvider
import com.daldevio.bleapi.base.BLEDeviceManager
import com.daldevio.bleapi.base.entities.BLEDeviceCommunicationInfo
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.base.entities.NotificationInfo
import com.daldevio.bleapi.base.entities.OTAStatus
import com.daldevio.bleapi.base.entities.Response
import com.daldevio.bleapi.car.BLECarDiffuserManager
import com.daldevio.bleapi.car.BLECarDiffuserManagerImpl
import com.daldevio.bleapi.car.entities.BLECarDiffuserNotOnboardedCharacteristicUUID
import com.daldevio.bleapi.car.entities.BLECarDiffuserServiceUUID
import com.daldevio.bleapi.car.services.SetFragranceIntensityCommandInfo
import com.daldevio.bleapi.car.utility.BLECarDiffuserFanIntensity
import com.daldevio.carbase.BatchedEventLogger
import com.daldevio.carbase.LogCarDiffuserBatchEventUseCase
import com.daldevio.carbase.entities.BatchEvent
import com.daldevio.carbase.entities.FanIntensityChangedBatchEvent
import com.daldevio.datasources.entity.diffuser.CarDiffuser
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBluetoothGatt

/** Changing the car's fan intensity: the command reaches the device and the change is logged to the batch log. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CarFanIntensityTest {

    /** The GATT link of a car diffuser that answers a set-intensity command with the level it now runs at. */
    private class CarLink : BLEDeviceManager by unused() {
        /**
         * A CopyOnWriteArrayList lets the test thread read the list while another thread adds to
         * it.
         */
        val written = CopyOnWriteArrayList<BLEDeviceCommunicationInfo>()
        /**
         * replay = 1 keeps the latest answer, so a collector that subscribes after executeCommand
         * has emitted still receives it.
         */
        private val answers = MutableSharedFlow<Notification>(replay = 1)
        private var job: Job? = null
        /**
         * Fixed at Unknown, since nothing in CarLink ever changes it; the test passes its own
         * Connected state to the controller.
         */
        override val deviceConnectivityState: StateFlow<BLEDeviceConnectivityState> = MutableStateFlow(BLEDeviceConnectivityState.Unknown)
        override val bleDeviceOTAUpdateState: StateFlow<OTAStatus> = MutableStateFlow(OTAStatus.None)

        override fun setBleCommandExecutionJob(bleCommandExecutionJob: Job?) { job = bleCommandExecutionJob }
        override fun executeCommand(
            bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected,
            bleDeviceCommandInfo: BLEDeviceCommunicationInfo,
        ) {
            written += bleDeviceCommandInfo
            // Any command other than a set-intensity command makes this cast throw; the answer
            // echoes the requested level's value, with 0 as the first argument.
            val command = bleDeviceCommandInfo as SetFragranceIntensityCommandInfo
            answers.tryEmit(Notification.Success(SetFragranceIntensityCommandInfo.SetFragranceIntensityResponse(0, command.fragranceIntensity.value)))
        }
        /**
         * Every notification request gets the same flow of answers, whatever info it names.
         */
        override fun <T : Response> acquire(info: NotificationInfo<T>): Flow<Notification> = answers
    }

    private class BatchLog : BatchedEventLogger {
        val events = CopyOnWriteArrayList<BatchEvent>()
        /**
         * Records the event and then returns null as the updated car.
         */
        override suspend fun log(event: BatchEvent, deviceId: String): CarDiffuser? = null.also { events += event }
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun setIntensityIsSentAndLogged() = runBlocking {
        val link = CarLink()
        val batchLog = BatchLog()
        startKoin {
            modules(module {
                single<DispatcherProvider> { DefaultDispatcherProvider() }
                // The manager is registered under the diffuserScope qualifier, wrapping this
                // test's CarLink, so the controller is expected to find it there.
                scope(named("diffuserScope")) { scoped<BLECarDiffuserManager> { BLECarDiffuserManagerImpl(link) } }
                // factory creates a new use case on every request, but each one writes to the same
                // BatchLog.
                factory { LogCarDiffuserBatchEventUseCase(batchLog) }
            })
        }
        // The id is the MAC address without colons: the id goes to the constructor and the colon
        // form is set through the property.
        val controller = CarDiffuserController(RuntimeEnvironment.getApplication(), "AABBCCDDEEFF")
        controller.diffuserMACAddress = "AA:BB:CC:DD:EE:FF"

        controller.executeSetFragranceIntensityCommand(connectedCar(), SetFragranceIntensityCommandInfo.FragranceIntensity.TWO)

        // Polls every 20 ms, for up to 5 seconds, until the first event has been logged, before
        // any assertion runs.
        withTimeout(5000) { while (batchLog.events.isEmpty()) delay(20) }
        // single() also asserts that exactly one command was written.
        assertEquals(SetFragranceIntensityCommandInfo.FragranceIntensity.TWO, (link.written.single() as SetFragranceIntensityCommandInfo).fragranceIntensity)
        // informationSynthesizedTime is zeroed on both sides, so the comparison covers the other
        // fields: device id AABBCCDDEEFF and fanIntensity 2.
        assertEquals(FanIntensityChangedBatchEvent("AABBCCDDEEFF", fanIntensity = 2).copy(informationSynthesizedTime = 0),
            (batchLog.events.single() as FanIntensityChangedBatchEvent).copy(informationSynthesizedTime = 0))
        // Level TWO must appear as MEDIUM in the controller's intensity state.
        assertEquals(BLECarDiffuserFanIntensity.MEDIUM, controller.diffuserFragranceIntensity.value)
    }

    /** A connected car diffuser offering its command and response characteristics. */
    private fun connectedCar(): BLEDeviceConnectivityState.Connected.Default {
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF")
        val service = BluetoothGattService(BLECarDiffuserServiceUUID.NOT_ONBOARDED.value, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        // Only the command and response characteristics are added, each with no properties and no
        // permissions (0, 0).
        listOf(BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_COMMAND, BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE)
            .forEach { service.addCharacteristic(BluetoothGattCharacteristic(it.value, 0, 0)) }
        // ShadowBluetoothGatt.newInstance builds a BluetoothGatt for the device without any
        // connection, and the service list holds only the service built above.
        return BLEDeviceConnectivityState.Connected.Default(ShadowBluetoothGatt.newInstance(device), listOf(service), 244)
    }
}

/** An implementation whose every member fails: the fakes override only what the test reaches. */
private inline fun <reified T> unused(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ ->
    error("not used in this test: ${m.name}")
} as T
