package com.daldevio.bleapi.base.ota.dfu

import android.Manifest
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.LinkAnnotation
import com.daldevio.android.StartRunner
import com.daldevio.android.core.MainActivity
import com.daldevio.android.semantics
import com.daldevio.base.R
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.cardiffusercontrol.CarConnectionsManager
import com.daldevio.datasources.entity.OnboardCarDiffuser
import com.daldevio.datasources.repositories.CarDiffuserRepository
import com.daldevio.usersession.UserSessionScope
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.bledevice.BleRadio
import standin.bledevice.CarDiffuser
import standin.idle
import standin.launchSignedInMain
import standin.nodes
import standin.server.State
import standin.texts
import standin.waitFor
import standin.waitUntil

/**
 * A Car Pro on older firmware than the server's newest: its control screen offers the update, whose link opens the info
 * screen; that finds the update, puts the car in OTA mode, downloads the firmware package and sends it through the Nordic DFU
 * service to the car, which restarts on it running the new version, and the screen connects to it again and shows the
 * update-complete sheet; Back closes it (the details show the serial number and cartridge id that the car reports on its new
 * firmware) and then leaves the screen.
 */
@RunWith(StartRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CarDiffuserDfuTest {

    private val car = CarDiffuser(firmware = "9.1.0").apply { cartridgeCode = "LAV"; cartridgeId = "R-7" }

    @After
    fun stop() = stopKoin()

    @Test
    fun theInfoScreenUpdatesTheCarByDfu() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        BleRadio.install(app, car)
        // The phone is online (the info screen checks for an update only then).
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        val (main, _) = launchSignedInMain("car-dfu")
        val carId = car.address.replace(":", "")
        runBlocking {
            UserSessionScope.getOrCreateScope().get<CarDiffuserRepository>().onboardCarDiffuser(
                OnboardCarDiffuser("27", carId, car.firmware, car.hardware, "Road Trip", System.currentTimeMillis(), 0, "LAV", "R-7", car.serialNumber),
            )
        }

        main.openCarDiffuserControl(carId, "27", null)
        // The control screen's banner: the server has newer firmware for the car; its link opens the info screen, which runs the update.
        val updateNow = main.getString(R.string.update_now)
        main.waitFor(updateNow)
        // The user taps once the screen has settled: what the connection read from the car (its LED brightness) is logged with the server.
        val record = State.userByUid(State.owners.getValue(carId))!!.devices.getValue(carId)
        while (record.get("ledBrightness").asInt != car.ledBrightness) main.idle()
        main.idle()
        val link = main.nodes().firstNotNullOf { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.firstOrNull { it.text == updateNow }?.let { it.getLinkAnnotations(0, it.length).firstOrNull()?.item }
        } as LinkAnnotation.Clickable
        link.linkInteractionListener!!.onClick(link)
        main.runStartedDfu(car)

        // The car restarts on the new image and the screen connects to it again.
        val controller = UserSessionScope.getOrCreateScope().get<CarConnectionsManager>().getOrCreateCarConnectionManager(carId)
        val restarted = System.currentTimeMillis() + 30_000
        while ((car.firmware != "9.2.0" || controller.diffuserConnectionState.value !is BLEDeviceConnectivityState.Connected.Default) &&
            System.currentTimeMillis() < restarted) main.frame()
        assertEquals("9.2.0", car.firmware)
        assertTrue(controller.diffuserConnectionState.value.toString(), controller.diffuserConnectionState.value is BLEDeviceConnectivityState.Connected.Default)

        // The update-complete sheet shows; Back closes it, and a second Back leaves the info screen for the control screen.
        val complete = main.getString(R.string.car_diffuser_update_complete_sheet_title)
        main.waitFor(complete)
        main.onBackPressedDispatcher.onBackPressed()
        main.waitUntil("the sheet closed") { complete !in main.texts() }
        main.waitFor(car.serialNumber)
        main.waitFor("R-7")
        main.onBackPressedDispatcher.onBackPressed()
        val info = main.getString(R.string.car_diffuser_settings_diffuser_info)
        main.waitUntil("the info screen left") { info !in main.texts() }
        main.waitFor("Road Trip")
    }
}

/**
 * Runs the car's DFU once the app starts it. Robolectric only records the DFU service's start: the app's service runs on the
 * recorded intent. Until then frames come as on a phone, 16 ms apart: the app sees the car drop the link for its bootloader as a
 * phone's does.
 */
internal fun MainActivity.runStartedDfu(car: CarDiffuser) {
    val end = System.currentTimeMillis() + 60_000
    var start: Intent? = null
    while (start == null) {
        check(System.currentTimeMillis() < end) { "no DFU started; the car runs ${car.firmware}, advertising as ${car.name}: ${texts()}" }
        frame()
        start = generateSequence { shadowOf(application).nextStartedService }.firstOrNull { it.component?.className == BLEDeviceOTAUpdateDFUService::class.java.name }
    }
    Robolectric.buildService(BLEDeviceOTAUpdateDFUService::class.java, start).create().startCommand(0, 1)
}

/** One frame as on a phone: the screens laid out, then 16 ms on. */
private fun MainActivity.frame() {
    window.decorView.semantics(layOut = true)
    Thread.sleep(16)
    ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
}
