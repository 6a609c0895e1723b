/*
 * Runs the home-diffuser Bluetooth set-up against a HomeDiffuser object that BleRadio.install
 * registers with the Robolectric application. setUp grants the scan, connect and fine-location
 * permissions and starts Koin with a crypto helper and an Rx scheduler provider. It then builds
 * one RxBleManager, which each test shares with the use cases it creates; tearDown stops Koin.
 * Results are taken with blocking Rx calls, so each test waits on the stream it drives. configure
 * runs the configuration observable of an anonymous BlufiDeviceConfigController, and the tests
 * check its last step or its error, then what the HomeDiffuser object recorded.
 */
package com.daldevio.bluetoothapi.blemanager

import android.Manifest
import android.app.Application
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.rx.BaseRxSchedulerProvider
import com.daldevio.base.rx.RxSchedulerProvider
import com.daldevio.bluetoothapi.common.CryptoHelper
import com.daldevio.bluetoothapi.common.CryptoHelperImpl
import com.daldevio.bluetoothapi.common.entity.BleDeviceConfigStepEnum
import com.daldevio.bluetoothapi.common.entity.exception.BleDeviceConfigException
import com.daldevio.bluetoothapi.common.entity.exception.WrongWifiPasswordException
import com.daldevio.datasources.repositories.DeviceOnboardingRepository
import com.daldevio.homeonboarding.common.BlufiDeviceConfigController
import com.daldevio.homeonboarding.common.WifiAccessPoint
import com.daldevio.homeonboarding.common.usecase.GetBleDeviceDetailsUseCase
import com.daldevio.homeonboarding.common.usecase.ScanWifiApsViaBleUseCase
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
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
import standin.bledevice.HomeDiffuser

/** A new home diffuser over Bluetooth: found by a scan, its details, its network list, then the Wi-Fi credentials (sent encrypted) and its Wi-Fi status. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeDiffuserBlufiTest {

    /**
     * Each test instance gets a fresh diffuser; its name, MAC, address and firmware feed the
     * expected values.
     */
    private val home = HomeDiffuser()
    /**
     * lateinit because it is assigned in setUp, after Koin has started.
     */
    private lateinit var ble: RxBleManager

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)
        BleRadio.install(app, home)
        // Koin must start before RxBleManager is created on the next line.
        startKoin { modules(module { single<CryptoHelper> { CryptoHelperImpl() }; single<RxSchedulerProvider> { BaseRxSchedulerProvider() } }) }
        ble = RxBleManager(app)
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun theDiffuserIsFoundAndTellsItsDetails() {
        // blockingFirst blocks until the scan reports its first matching device and takes that
        // one.
        val found = ble.observePuraDevices().blockingFirst()
        assertEquals(home.name, found.bleDevice.name)
        // The custom id read from the scan result must be 4 bytes long; a null id gives null here,
        // which fails the comparison with 4.
        assertEquals(4, ble.getCustomId(found)?.size)

        // The details are requested by the MAC address of the scanned device, so this step relies
        // on the scan above.
        val details = GetBleDeviceDetailsUseCase(ble)
            .executeUseCase(GetBleDeviceDetailsUseCase.GetBleDeviceDetailsRequestValues(found.bleDevice.macAddress))
            .blockingFirst().deviceDetails

        assertEquals(home.mac, details.deviceMacAddress)
        // The expected firmware comes from parsing home.firmware with version(), while the
        // hardware version is expected to be 4.0.
        assertEquals(version(), details.fwVersion)
        assertEquals(DiffuserVersion(4, 0), details.hwVersion)
    }

    @Test
    fun wifiCredentialsAreSentAndTheDiffuserJoinsTheNetwork() {
        // The scan request carries the diffuser's address, its MAC and its parsed firmware
        // version.
        val networks = ScanWifiApsViaBleUseCase(ble)
            .executeUseCase(ScanWifiApsViaBleUseCase.WifiScanRequest(home.address, home.mac, version()))
            .blockingFirst().wifiAps
        // Both the order and the security flags are checked: Home is secured and Cafe is open.
        assertEquals(listOf("Home" to true, "Cafe" to false), networks.map { it.ssid to it.isSecured })

        // toList collects every step the controller emits; the last one must be GET_WIFI_STATUS,
        // and the diffuser must record the SSID it joined and the user id passed in configure.
        val steps = configure(WifiAccessPoint("Home", "correct horse", true, networks[0].rssi)).toList().blockingGet()

        assertEquals(BleDeviceConfigStepEnum.GET_WIFI_STATUS, steps.last())
        assertEquals("Home", home.connectedTo)
        assertEquals("user-1", home.userId)
    }

    @Test
    fun aWrongPasswordIsReportedAsSuch() {
        // ignoreElements drops the steps, and blockingGet returns the terminal error, or null on
        // completion, so a run that succeeds fails the check below.
        val error = configure(WifiAccessPoint("Home", "wrong horse", true, 80)).ignoreElements().blockingGet()

        // The wrong password surfaces wrapped: a BleDeviceConfigException whose exception is a
        // WrongWifiPasswordException.
        assertTrue(error is BleDeviceConfigException && error.exception is WrongWifiPasswordException)
        assertNull(home.connectedTo)
    }

    /** The configuration the home set-up runs: user id, SSID, password, environment, connect, then the Wi-Fi status. */
    private fun configure(network: WifiAccessPoint) = object : BlufiDeviceConfigController(ble, unused<DeviceOnboardingRepository>()) {}
        .getBleConfigObservable(home.address, home.mac, "user-1", version(), network, isChangingWifi = false, isAwsEnabled = false, timeout = 30_000)

    /**
     * Parses a dotted firmware string of at least three numeric parts, for example "1.2.3" into
     * DiffuserVersion(1, 2, 3); a part that is not a number throws NumberFormatException, and
     * fewer than three parts throws IndexOutOfBoundsException.
     */
    private fun version() = home.firmware.split(".").map(String::toInt).let { DiffuserVersion(it[0], it[1], it[2]) }
}

/** An implementation whose every member fails: the flow under test reaches none of them. */
private inline fun <reified T> unused(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ ->
    error("not used in this test: ${m.name}")
} as T
