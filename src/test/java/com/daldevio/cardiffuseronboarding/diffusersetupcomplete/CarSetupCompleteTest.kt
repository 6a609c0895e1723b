/*
 * Two Robolectric tests drive DiffuserSafetyViewModel against a Koin graph the test starts itself.
 * The graph holds a default DispatcherProvider, an AnalyticsRepository, and a
 * BLECarDiffuserManagerImpl in the "diffuserScope" scope built over a CarLink. CarLink reports the
 * connected state made by connectedCar, records each command it is asked to write, and answers
 * each one with a successful onboarded-flag response. Because runBlocking holds the test thread,
 * the view model's main-thread work runs only when runMainLooper idles the looper. Both tests end
 * by checking that exactly one flag write reached the link.
 */
package com.daldevio.cardiffuseronboarding.diffusersetupcomplete

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.os.Looper
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.analytics.OnboardingDone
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
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.entities.BLECarDiffuserServiceUUID
import com.daldevio.bleapi.car.services.SetOnBoardedFlagCommandInfo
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothGatt

/** Finishing car setup after the safety message: the onboarded flag goes to the car and the screen shows setup complete. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CarSetupCompleteTest {

    /** The GATT link of a connected car diffuser that acknowledges the onboarded flag. */
    private class CarLink(state: BLEDeviceConnectivityState) : BLEDeviceManager by unused() {
        /**
         * A thread-safe list, since commands may be added from whichever thread runs
         * executeCommand while the test thread reads the list.
         */
        val written = CopyOnWriteArrayList<BLEDeviceCommunicationInfo>()
        /**
         * replay = 1 keeps the last answer, so a collector that subscribes through acquire after
         * executeCommand has emitted still receives it.
         */
        private val answers = MutableSharedFlow<Notification>(replay = 1)
        /**
         * Typed as StateFlow but backed by a MutableStateFlow, which the second test casts back to
         * push a new connected state.
         */
        override val deviceConnectivityState: StateFlow<BLEDeviceConnectivityState> = MutableStateFlow(state)
        override val bleDeviceOTAUpdateState: StateFlow<OTAStatus> = MutableStateFlow(OTAStatus.None)

        /**
         * Reports connected for any address, so no connection attempt is started.
         */
        override fun isConnectedToBLEDevice(bleDeviceMACAddress: String) = true
        override fun setBleCommandExecutionJob(bleCommandExecutionJob: Job?) = Unit
        override fun executeCommand(
            bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected,
            bleDeviceCommandInfo: BLEDeviceCommunicationInfo,
        ) {
            written += bleDeviceCommandInfo
            // Every command gets the same success response, whatever was written.
            answers.tryEmit(Notification.Success(SetOnBoardedFlagCommandInfo.SetOnboardedFlagResponse(0)))
        }
        /**
         * The requested notification type is ignored; every caller shares the one answers flow.
         */
        override fun <T : Response> acquire(info: NotificationInfo<T>): Flow<Notification> = answers
    }

    /**
     * Records logged events; any other member call throws through unused.
     */
    private class Analytics : AnalyticsRepository by unused() {
        val events = CopyOnWriteArrayList<AnalyticsEvent>()
        override fun logEvent(event: AnalyticsEvent) { events += event }
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun onboardedFlagIsSentAndSetupCompletes() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val link = CarLink(connectedCar())
        val analytics = Analytics()
        startKoin {
            modules(module {
                single<DispatcherProvider> { DefaultDispatcherProvider() }
                // The real manager implementation runs on top of CarLink, so its command and
                // notification handling is exercised, and only the GATT traffic is replaced.
                scope(named("diffuserScope")) { scoped<BLECarDiffuserManager> { BLECarDiffuserManagerImpl(link) } }
                single<AnalyticsRepository> { analytics }
            })
        }
        val viewModel = DiffuserSafetyViewModel(app)
        viewModel.diffuserMACAddress = "AA:BB:CC:DD:EE:FF"
        viewModel.observeStates()
        // 15 rounds of idle plus 20 ms give the view model about 300 ms of main-looper time before
        // the retry.
        repeat(15) { runMainLooper() } // the connected state has been handled before the user taps retry

        viewModel.retryFinishOnboardingOrReconnect()

        // withTimeout throws after 5 s if the state never reaches OnboardingComplete, failing the
        // test instead of hanging it.
        withTimeout(5000) { while (viewModel.diffuserSafetyUiState.value != DiffuserSafetyUiState.OnboardingComplete) runMainLooper() }
        // single() fails on zero writes as well as on a repeated write.
        assertTrue(link.written.single() is SetOnBoardedFlagCommandInfo)
        assertTrue(analytics.events.any { it is OnboardingDone })
    }

    @Test
    fun carReconnectingAfterSetupKeepsSetupComplete() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        // Unlike the first test, this one turns the shadowed adapter on before the reconnect
        // below.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val link = CarLink(connectedCar())
        startKoin {
            modules(module {
                single<DispatcherProvider> { DefaultDispatcherProvider() }
                scope(named("diffuserScope")) { scoped<BLECarDiffuserManager> { BLECarDiffuserManagerImpl(link) } }
                single<AnalyticsRepository> { Analytics() }
            })
        }
        val viewModel = DiffuserSafetyViewModel(app)
        viewModel.diffuserMACAddress = "AA:BB:CC:DD:EE:FF"
        viewModel.observeStates()
        repeat(15) { runMainLooper() }

        // The screen state is pushed directly rather than through the retry path.
        viewModel.updateGenericScreenState(BLECarDiffuserScreenState.OnBoardingPartiallyComplete) // the cloud has onboarded the car
        withTimeout(5000) { while (viewModel.diffuserSafetyUiState.value != DiffuserSafetyUiState.OnboardingComplete) runMainLooper() }
        (link.deviceConnectivityState as MutableStateFlow).value = connectedCar() // the car drops and reconnects
        repeat(15) { runMainLooper() }

        assertEquals(DiffuserSafetyUiState.OnboardingComplete, viewModel.diffuserSafetyUiState.value)
        // The reconnect did not add a second flag write to the one made while finishing.
        assertTrue(link.written.single() is SetOnBoardedFlagCommandInfo)
    }

    /** The view model works on the main thread, which the blocked test thread must run by hand. */
    private suspend fun runMainLooper() {
        shadowOf(Looper.getMainLooper()).idle()
        delay(20)
    }

    /** A connected car diffuser offering its command and response characteristics. */
    private fun connectedCar(): BLEDeviceConnectivityState.Connected.Default {
        // The same address as the view model's diffuserMACAddress, so the connected state belongs
        // to the car it manages.
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF")
        // The not-onboarded service with its onboarding command and response characteristics, both
        // created with zero properties and permissions.
        val service = BluetoothGattService(BLECarDiffuserServiceUUID.NOT_ONBOARDED.value, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        listOf(BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_COMMAND, BLECarDiffuserNotOnboardedCharacteristicUUID.ON_BOARDING_RESPONSE)
            .forEach { service.addCharacteristic(BluetoothGattCharacteristic(it.value, 0, 0)) }
        return BLEDeviceConnectivityState.Connected.Default(ShadowBluetoothGatt.newInstance(device), listOf(service), 244)
    }
}

/** An implementation whose every member fails: the fakes override only what the test reaches. */
private inline fun <reified T> unused(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ ->
    error("not used in this test: ${m.name}")
} as T
