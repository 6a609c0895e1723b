package com.daldevio.bleapi.base.ota.dfu

import android.Manifest
import android.app.Application
import android.net.Uri
import android.os.Looper
import com.daldevio.base.utility.DefaultDispatcherProvider
import com.daldevio.base.utility.DispatcherProvider
import com.daldevio.bleapi.base.BLEDeviceDataProcessor
import com.daldevio.bleapi.base.BLEDeviceDataProcessorImpl
import com.daldevio.bleapi.base.BLEDeviceManagerImpl
import com.daldevio.bleapi.base.BLEDeviceOTAUpdateManager
import com.daldevio.bleapi.base.cbor.CBORHelper
import com.daldevio.bleapi.base.cbor.CBORHelperImpl
import com.daldevio.bleapi.base.entities.OTAStatus
import com.daldevio.bleapi.car.BLECarDiffuserManagerImpl
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.bledevice.BleRadio
import standin.bledevice.CarDiffuser

/** A Car Pro in OTA mode takes a firmware zip through the Nordic DFU service, as the car view model starts it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CarDiffuserDfuTest {

    private val car = CarDiffuser(name = "PCarProOTA")

    @After
    fun tearDown() = stopKoin()

    @Test
    fun firmwareZipReachesTheCarByDfu() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        BleRadio.install(app, car)
        startKoin {
            modules(module {
                single<DispatcherProvider> { DefaultDispatcherProvider() }
                single<BLEDeviceDataProcessor> { BLEDeviceDataProcessorImpl() }
                single<CBORHelper> { CBORHelperImpl() }
                single<BLEDeviceOTAUpdateManager> { BLEDeviceOTAUpdateDFUManagerImpl(app) }
            })
        }
        val manager = BLECarDiffuserManagerImpl(BLEDeviceManagerImpl(app))
        val image = ByteArray(10_000) { (it * 7).toByte() }
        val zip = File(app.filesDir, "otaupdate.zip")
        ZipOutputStream(zip.outputStream()).use { out ->
            mapOf(
                "manifest.json" to """{"manifest":{"application":{"bin_file":"car.bin","dat_file":"car.dat"}}}""".toByteArray(),
                "car.dat" to ByteArray(64) { it.toByte() },
                "car.bin" to image
            ).forEach { (name, bytes) -> out.putNextEntry(ZipEntry(name)); out.write(bytes); out.closeEntry() }
        }

        manager.performOta("PCarProOTA", Uri.fromFile(zip))

        // Robolectric only records a service start: the test runs the app's DFU service on the recorded intent.
        val start = waitFor { shadowOf(app).nextStartedService }
        Robolectric.buildService(BLEDeviceOTAUpdateDFUService::class.java, start).create().startCommand(0, 1)
        // The transfer ends with the car restarting on the image (Reconnect), or in an error.
        val end = waitFor { manager.carDiffuserOTAUpdateState.value.takeIf { it == OTAStatus.Reconnect || it is OTAStatus.Error } }
        assertEquals(OTAStatus.Reconnect, end)
        assertArrayEquals(image, car.firmwareImage)
    }

    /** Runs the main looper (the DFU library's progress broadcasts) until [value] has something. */
    private fun <T : Any> waitFor(value: () -> T?): T {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
