/*
 * Drives a BLECarDiffuserManagerImpl, built on BLEDeviceManagerImpl over the Robolectric Bluetooth
 * shadows, against one CarDiffuser object that BleRadio.install registers with the application.
 * Each test first calls connectedManager, which grants the scan and connect permissions, installs
 * the car, starts Koin with the dispatcher, data processor and CBOR helper bindings, and connects.
 * tearDown stops Koin again after every test. Commands go out through executeCommand, and each
 * answer is the first item on the flow acquired for the command's Notify info, bounded by
 * withTimeout. The OTA tests watch carDiffuserOTAUpdateState until it reaches Reconnecting or
 * Timeout.
 */
package com.daldevio.bleapi.car

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import com.daldevio.base.utility.DefaultDispatcherProvider
import com.daldevio.base.utility.DispatcherProvider
import com.daldevio.bleapi.base.BLEDeviceDataProcessor
import com.daldevio.bleapi.base.BLEDeviceDataProcessorImpl
import com.daldevio.bleapi.base.BLEDeviceManagerImpl
import com.daldevio.bleapi.base.cbor.CBORHelper
import com.daldevio.bleapi.base.cbor.CBORHelperImpl
import com.daldevio.bleapi.base.entities.BLEDeviceAddress
import com.daldevio.bleapi.base.entities.BLEDeviceCommunicationInfo
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.base.entities.OTAStatus
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.car.entities.BLECarDiffuserBatteryCharacteristicUUID
import com.daldevio.bleapi.car.entities.BLECarDiffuserNotOnboardedCharacteristicUUID
import com.daldevio.bleapi.car.services.NotifyDiffuserBatteryInfo
import com.daldevio.bleapi.car.services.NotifyFragranceIntensityCommandInfo
import com.daldevio.bleapi.car.services.SetFragranceIntensityCommandInfo
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.yield
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.bledevice.BleRadio
import standin.bledevice.CarDiffuser

/** The car diffuser over Bluetooth: connect, change its fan intensity and read it back; its battery level reaches the app; a firmware image reaches it, and a rejected image chunk ends the update as a failure. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CarDiffuserLinkTest {

    /**
     * JUnit builds a new test instance for each test method, so every test starts with a fresh
     * car: its intensity, battery level and firmware image are not carried over.
     */
    private val car = CarDiffuser()

    /**
     * connectedManager calls startKoin, which throws if a Koin context is already running, so
     * every test must stop it before the next one starts.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun fanIntensityIsWrittenAndReadBack() = runBlocking {
        val manager = connectedManager()
        // connect returned true in connectedManager, so the state is expected to be Connected; any
        // other state makes the cast throw and fails the test.
        val link = manager.carDiffuserConnectivityState.value as BLEDeviceConnectivityState.Connected

        // Checks both ends of the write: level THREE must come back as 3 in the decoded response
        // and must also be the intensity the car object now holds.
        val set = manager.run(link, manager.createSetFragranceIntensityCommand(link, SetFragranceIntensityCommandInfo.FragranceIntensity.THREE))
        assertEquals(3, (set as SetFragranceIntensityCommandInfo.SetFragranceIntensityResponse).intensity)
        assertEquals(3, car.intensity)

        // A separate notify command reads the level back from the car, and it must still report
        // the 3 written above.
        val read = manager.run(link, manager.createNotifyFragranceIntensityCommand(link))
        assertEquals(3, (read as NotifyFragranceIntensityCommandInfo.GetFragranceIntensityResponse).intensity)
    }

    @Test
    fun batteryLevelChangesReachTheApp() = runBlocking {
        val manager = connectedManager()
        val link = manager.carDiffuserConnectivityState.value as BLEDeviceConnectivityState.Connected
        // The command is created once so that the same Notify info both subscribes the device and
        // selects the notification flow below.
        val battery = manager.createNotifyCarDiffuserBatteryInfo(link)

        // The whole exchange is capped at 5 seconds, so a notification that never arrives fails
        // the test instead of hanging it.
        val level = withTimeout(5_000) {
            manager.executeCommand(link, battery)
            // Polls every 20 ms until the car has registered the subscription to its battery
            // characteristic, because a level change before that point would not be sent.
            while (!car.isSubscribed(BLECarDiffuserBatteryCharacteristicUUID.BATTERY.value)) delay(20)
            // async starts the collector before the level changes, and yield gives it a turn on
            // runBlocking's thread so it can begin collecting before 42 is set.
            val next = async { manager.acquireBatteryPercentChangeNotification((battery.responseType as ResponseType.Notify<*>).info).first() }
            yield()
            car.batteryLevel = 42
            next.await()
        }

        // The first notification after the change must carry 42 as batteryPercent; a failed
        // notification makes the cast to Success throw.
        assertEquals(42, ((level as Notification.Success<*>).response as NotifyDiffuserBatteryInfo.BatteryResponse).batteryPercent)
    }

    @Test
    fun firmwareImageIsTakenOverTheOtaCharacteristics() = runBlocking {
        val manager = connectedManager()
        // 2,000 bytes whose values run 0 to 255 and wrap (index 256 holds 0 again), so a chunk
        // that is lost, repeated or moved changes the assembled image.
        val image = ByteArray(2_000) { it.toByte() }

        manager.performOTA(manager.carDiffuserConnectivityState.value as BLEDeviceConnectivityState.Connected, image)

        // first suspends until the state equals Reconnecting; if that takes longer than 10
        // seconds, the timeout fails the test.
        withTimeout(10_000) { manager.carDiffuserOTAUpdateState.first { it == OTAStatus.Reconnecting } }
        // The app reports Reconnecting once it has sent the last OTA command; the car takes it on its own thread.
        withTimeout(5_000) { while (car.firmwareImage == null) delay(20) }
        // The car must hold exactly the bytes sent, in the same order.
        assertArrayEquals(image, car.firmwareImage)
    }

    @Test
    fun aRejectedImageChunkEndsTheUpdateAsAFailure() = runBlocking {
        val manager = connectedManager()
        val link = manager.carDiffuserConnectivityState.value as BLEDeviceConnectivityState.Connected
        // The car rejects the third write to its OTA data: the image's second chunk (the first write is the MTU).
        val radio = shadowOf(link.gatt)
        // Keeps the callback that the manager registered, so that every write result can still be
        // handed on to it.
        val device = radio.gattCallback
        // Counts only writes to OTA_DATA: the first is the MTU and the third is the image's second
        // chunk.
        var dataWrites = 0
        // Only onCharacteristicWrite is forwarded; the wrapper's other callbacks keep
        // BluetoothGattCallback's empty defaults.
        radio.setGattCallback(object : BluetoothGattCallback() {
            // The third OTA_DATA write gets GATT_WRITE_NOT_PERMITTED in place of its status; every
            // other write passes its own status through unchanged.
            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) = device.onCharacteristicWrite(g, c,
                if (c.uuid == BLECarDiffuserNotOnboardedCharacteristicUUID.OTA_DATA.value && ++dataWrites == 3) BluetoothGatt.GATT_WRITE_NOT_PERMITTED else status)
        })

        manager.performOTA(link, ByteArray(2_000) { it.toByte() })

        // Stops at the first Timeout or Reconnecting and asserts Timeout, so an update that goes
        // on to Reconnecting fails the test.
        assertEquals(OTAStatus.Timeout, withTimeout(10_000) { manager.carDiffuserOTAUpdateState.first { it == OTAStatus.Timeout || it == OTAStatus.Reconnecting } })
    }

    /** The car manager the app builds, connected to the stand-in car. */
    private suspend fun connectedManager(): BLECarDiffuserManager {
        val app = RuntimeEnvironment.getApplication()
        // Grants BLUETOOTH_SCAN and BLUETOOTH_CONNECT to the application through its Robolectric
        // shadow before any Bluetooth call is made.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // Registers this test's car with the application before the manager is built.
        BleRadio.install(app, car)
        // Koin starts before the manager is constructed, so these three bindings exist by the time
        // the BLE classes are created.
        startKoin { modules(module { single<DispatcherProvider> { DefaultDispatcherProvider() }; single<BLEDeviceDataProcessor> { BLEDeviceDataProcessorImpl() }; single<CBORHelper> { CBORHelperImpl() } }) }
        // !! fails the test if BLEDeviceAddress.from yields null, and connect with 5_000 must
        // return true before any test body runs.
        return BLECarDiffuserManagerImpl(BLEDeviceManagerImpl(app)).also { assertTrue(it.connect(BLEDeviceAddress.from(car.address)!!, 5_000)) }
    }

    /** Sends [command] and waits for its answer, as the car view model does. */
    private suspend fun BLECarDiffuserManager.run(link: BLEDeviceConnectivityState.Connected, command: BLEDeviceCommunicationInfo) = withTimeout(5_000) {
        // Sends the command first and then takes the first notification on the flow for its Notify
        // info; the cast to Success turns any other outcome into a failure, and the whole wait is
        // capped at 5 seconds.
        executeCommand(link, command)
        (acquireCharacteristicChangedNotification((command.responseType as ResponseType.Notify<*>).info).first() as Notification.Success<*>).response
    }
}
