/*
 * Checks that a one-second low-latency BLE scan sorts the devices installed on BleRadio by
 * onboarded state, each with its model. The test grants the Bluetooth scan and connect
 * permissions, installs one home diffuser and one onboarded car diffuser, and registers a
 * DispatcherProvider in Koin for the use case to resolve. It then takes the scan flow's final
 * value as the result, and tearDown stops Koin so the next test can start its own.
 */
package com.daldevio.autodetect.usecases

import android.Manifest
import android.app.Application
import com.daldevio.base.utility.DefaultDispatcherProvider
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.DispatcherProvider
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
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
import standin.bledevice.HomeDiffuser

/** Auto-detection scans for diffusers nearby: each is told apart by model, and set up ones from new ones. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NearbyDiffusersScanTest {

    /**
     * Koin's context is global, and startKoin fails while one is already running, so each test
     * must stop the one it started.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun nearbyDiffusersAreFoundByModelAndOnboardedState() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val home = HomeDiffuser()
        // Marked onboarded so it lands in onboardedDiffusers; home keeps the default and is
        // expected among the non-onboarded ones.
        val car = CarDiffuser().apply { onboarded = true }
        BleRadio.install(app, home, car)
        startKoin { modules(module { single<DispatcherProvider> { DefaultDispatcherProvider() } }) }

        // last() suspends until the flow completes, so the assertions see the result after the
        // whole 1 000 ms scan rather than an earlier partial emission.
        val found = ScanAllBleDiffusersUseCase(app)
            .executeUseCase(ScanAllBleDiffusersUseCase.ScanRequestValues(durationMillis = 1_000, useLowLatencyScan = true))
            .last()

        // Comparing address-model pairs checks identity and model detection in one assert, and a
        // one-element list also rules out duplicates or extra devices.
        assertEquals(listOf(home.address to DiffuserModel.PURA_4), found.nonOnboardedDiffusers.map { it.diffuserBleMacAddress to it.diffuserModel })
        assertEquals(listOf(car.address to DiffuserModel.PURA_CAR_PRO), found.onboardedDiffusers.map { it.diffuserBleMacAddress to it.diffuserModel })
    }
}
