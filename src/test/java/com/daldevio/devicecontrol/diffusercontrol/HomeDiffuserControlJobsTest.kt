/*
 * Runs the home diffuser control screen's view model, and the light sheet it opens, against one
 * in-memory diffuser. The nested Diffuser serves both repositories from a BehaviorSubject: every
 * write copies the current HomeDiffuser with one change and pushes it, and the view model sees
 * that copy through observeHomeDiffuser. Before each test, a fresh Koin binds that single object
 * behind every use case; after each test, Koin is stopped. Each test calls a view-model method,
 * then waitFor polls first the diffuser and then the screen state until both show the change.
 */
package com.daldevio.devicecontrol.diffusercontrol

import android.app.Application
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.AnalyticsLog
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.analytics.ScreenEvent
import com.daldevio.base.analytics.UserAnalyticsData
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.featureflags.LaunchDarkly
import com.daldevio.base.rx.BaseRxSchedulerProvider
import com.daldevio.base.rx.Optional
import com.daldevio.devicecontrol.common.FragranceControlPromptType
import com.daldevio.base.rx.RxSchedulerProvider
import com.daldevio.base.utility.DefaultDispatcherProvider
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.DispatcherProvider
import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.ResourceProviderImpl
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.datasources.entity.diffuser.DiffuserController
import com.daldevio.datasources.entity.diffuser.DiffuserDefaultSettings
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.datasources.entity.diffuser.DiffuserNameData
import com.daldevio.datasources.entity.diffuser.DiffuserTimer
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.entity.diffuser.HomeDiffuserBay
import com.daldevio.datasources.repositories.DeviceControlRepository
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.datasources.usecase.ClearDiffusersDataUseCase
import com.daldevio.datasources.usecase.DetectNewSmartVialsUseCase
import com.daldevio.datasources.usecase.ObserveDiffuserFetchAndConnectionStatusUseCase
import com.daldevio.datasources.usecase.ObserveDiffuserUpdateUseCase
import com.daldevio.datasources.usecase.ObserveDiffuserUseCase
import com.daldevio.datasources.usecase.TuneBayIntensityWifiUseCase
import com.daldevio.datasources.usecase.TuneDefaultActiveBayWifiUseCase
import com.daldevio.datasources.usecase.TuneTimerWifiUseCase
import com.daldevio.datasources.usecase.UpdateLightSettingsUseCase
import org.junit.Assert.assertTrue
import com.daldevio.datasources.utility.DeviceStateObserverConnectionStatus
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.emptyFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.Shadows.shadowOf
import android.content.Intent
import com.daldevio.datasources.entity.diffuser.AutoAlternateFragrances
import com.daldevio.devicecontrol.immersive.actions.ShareAction
import com.daldevio.devicesetup.diffusersettings.DiffusionModeViewModel
import unnamed.handleDiffuserControlAction
import unnamed.LightControlConfiguration
import com.daldevio.devicesetup.diffusersettings.LightControlViewModel

/** The home diffuser control screen's jobs through its view model: each change is sent and the diffuser holds it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeDiffuserControlJobsTest {

    /** One home diffuser kept in memory, as the server and the device-state feed hold it. */
    private class Diffuser(start: HomeDiffuser) : DeviceControlRepository, DeviceStateRepository by unused() {
        /**
         * Starts out holding the given diffuser and, as a BehaviorSubject, replays the latest
         * value to each new subscriber, so a screen opened after a change still sees that change.
         */
        val state: BehaviorSubject<Optional<HomeDiffuser>> = BehaviorSubject.createDefault(Optional(start))
        /**
         * Every write below reads this value and pushes a modified copy, so successive changes
         * build on one another rather than on the starting value.
         */
        val current get() = state.value!!.get()

        /**
         * hide() hands out the stream without its Subject side, so only this class can push values
         * into it.
         */
        override fun observeHomeDiffuser(diffuserId: String) = state.hide()
        /**
         * Each call makes a new flow; replay = 1 keeps the CONNECTED value emitted before anyone
         * collects, which a flow without replay would drop.
         */
        override fun observeConnectionState() =
            MutableSharedFlow<DeviceStateObserverConnectionStatus>(replay = 1)
                .apply { tryEmit(DeviceStateObserverConnectionStatus.CONNECTED) }
        override fun observeDataFetchState() = MutableSharedFlow<com.daldevio.datasources.utility.DiffuserDataFetchStatus>()

        /**
         * Only defaultSettings changes: FIRST_BAY sets bay1Intensity, and every other bay type,
         * NONE included, sets bay2Intensity.
         */
        override suspend fun updateFragranceIntensity(
            deviceId: String, bayType: DiffuserBayType, intensity: FragranceIntensity, controller: DiffuserController
        ) {
            val settings = current.defaultSettings
            state.onNext(Optional(current.copy(defaultSettings = if (bayType == DiffuserBayType.FIRST_BAY) {
                settings.copy(bay1Intensity = intensity)
            } else {
                settings.copy(bay2Intensity = intensity)
            })))
        }

        /**
         * error throws IllegalStateException, so any call that reaches a method marked not used
         * fails the test.
         */
        override suspend fun changeDiffusionMode(deviceId: String, mode: String) = error("not used")
        override fun getHomeDiffuser(diffuserId: String) = Single.just(state.value!!)
        override suspend fun updateNightlight(deviceId: String, controller: DiffuserController, lightSettings: DiffuserLightSettings) {
            state.onNext(Optional(current.copy(defaultSettings = current.defaultSettings.copy(lightSettings = lightSettings))))
        }
        /**
         * Stores the timer as given and sets controllerRaw to "timer"; forceUpdate has no effect
         * here.
         */
        override suspend fun updateTimer(deviceId: String, timer: DiffuserTimer, forceUpdate: Boolean) {
            state.onNext(Optional(current.copy(timer = timer, controllerRaw = "timer")))
        }
        /**
         * Sets the default bay and sets controllerRaw back to "default"; isTimerRunning and the
         * schedule pair are ignored.
         */
        override suspend fun updateDefaultBay(deviceId: String, bayType: DiffuserBayType, isTimerRunning: Boolean, scheduleIdEndTimePair: Pair<String, Long>?) {
            state.onNext(Optional(current.copy(controllerRaw = "default", defaultSettings = current.defaultSettings.copy(bayType = bayType))))
        }
        override suspend fun stopDiffuser(deviceId: String) = error("not used")

        companion object {
            // Builds a reflection proxy for interface T in which every method, toString and
            // hashCode included, throws with the method's name; any DeviceStateRepository member
            // this class does not override ends up there.
            inline fun <reified T : Any> unused(): T = java.lang.reflect.Proxy.newProxyInstance(
                T::class.java.classLoader, arrayOf(T::class.java)
            ) { _, method, _ -> error("not used: ${method.name}") } as T
        }
    }

    /**
     * JUnit makes a new instance for each test, so every test starts from this diffuser: d1, Linen
     * in bay 1 only, both intensities MEDIUM, bay 1 as default bay, online, controller "default".
     */
    private val device = Diffuser(
        HomeDiffuser(
            diffuserId = "d1",
            bays = mapOf(DiffuserBayType.FIRST_BAY to HomeDiffuserBay(fragrance = DataFragranceEntity(id = "f1", name = "Linen"))),
            diffuserName = DiffuserNameData(EmojiString("Living room")),
            isOnline = true,
            defaultSettings = DiffuserDefaultSettings(
                DiffuserBayType.FIRST_BAY, FragranceIntensity.MEDIUM, FragranceIntensity.MEDIUM,
                DiffuserLightSettings.DEFAULT_LIGHT_SETTINGS
            ),
            controllerRaw = "default",
        )
    )

    @Before
    fun startKoinWithDiffuser() {
        val app = RuntimeEnvironment.getApplication()
        // startKoin fails if a global Koin is already running, which is why the @After method
        // stops it.
        startKoin {
            modules(module {
                single<DispatcherProvider> { DefaultDispatcherProvider() }
                single<RxSchedulerProvider> { BaseRxSchedulerProvider() }
                // Feature flags keep their defaults, as with no flag service reachable.
                single<LaunchDarkly> {
                    // Methods whose names end in Variation return the call's second argument,
                    // observeFeatureFlag returns a flow that never emits, and every other method
                    // returns null.
                    java.lang.reflect.Proxy.newProxyInstance(LaunchDarkly::class.java.classLoader, arrayOf(LaunchDarkly::class.java)) { _, method, args ->
                        when {
                            method.name.endsWith("Variation") -> args[1]
                            method.name == "observeFeatureFlag" -> emptyFlow<Any>()
                            else -> null
                        }
                    } as LaunchDarkly
                }
                single<ResourceProvider> { ResourceProviderImpl(app) }
                // Every analytics call is dropped, so logging cannot affect a test.
                single<AnalyticsRepository> {
                    object : AnalyticsRepository {
                        override fun logEvent(event: AnalyticsEvent) = Unit
                        override fun logScreen(screen: ScreenEvent) = Unit
                        override fun setUserData(userAnalyticsData: UserAnalyticsData) = Unit
                        override fun resetUserData() = Unit
                        override fun flush() = Unit
                        override fun eventsFlow() = emptyFlow<AnalyticsLog>()
                        override fun eventsHistory() = emptyFlow<List<AnalyticsLog>>()
                    }
                }
                // Every use case gets the same device, and those with two parameters get it for
                // both, so whatever one of them writes, the observers read back.
                single { ObserveDiffuserUseCase(device) }
                single { ObserveDiffuserUpdateUseCase(device) }
                single { ObserveDiffuserFetchAndConnectionStatusUseCase(device) }
                single { ClearDiffusersDataUseCase(device) }
                single { DetectNewSmartVialsUseCase() }
                single { TuneBayIntensityWifiUseCase(device, device) }
                single { TuneDefaultActiveBayWifiUseCase(device, device) }
                single { TuneTimerWifiUseCase(device, device) }
                single { UpdateLightSettingsUseCase(device, device) }
            })
        }
    }

    @After
    fun stop() = stopKoin()

    /**
     * Polls condition until it holds, for up to ten seconds of wall-clock time; check throws
     * IllegalStateException naming what was awaited.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Runs the work posted to the main looper, then sleeps so other threads can progress
            // before the next check.
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /** The control screen's view model with the diffuser loaded. */
    private fun openControlScreen(): FragranceControlViewModel {
        // Built directly rather than through Koin, for d1 as a PURA_4 with bay 1 selected; the
        // in-memory repository ignores the id it is given.
        val viewModel = FragranceControlViewModel(
            RuntimeEnvironment.getApplication(), "d1", DiffuserModel.PURA_4, DiffuserBayType.FIRST_BAY
        )
        // Nothing loads until observation starts; each test ends with stopDataObservation.
        viewModel.startDataObservation()
        waitFor("the diffuser to load") {
            viewModel.fragranceMapState.value[DiffuserBayType.FIRST_BAY]?.isDiffuserBayDataLoaded == true
        }
        assertEquals("Linen", viewModel.fragranceMapState.value[DiffuserBayType.FIRST_BAY]?.fragrance?.name)
        return viewModel
    }

    @Test
    fun tappingIntensityStoresTheNextLevelOnTheDiffuser() {
        val viewModel = openControlScreen()

        viewModel.onFragranceIntensityChanged()

        // Starting from MEDIUM, one tap should store whatever getNextIntensity returns.
        val expected = FragranceIntensity.MEDIUM.getNextIntensity()
        waitFor("the diffuser to hold the new intensity") {
            device.current.getBayIntensity(DiffuserBayType.FIRST_BAY) == expected
        }
        // Both screen states must clear their intensity progress flag before the shown level is
        // read, so the assertion sees settled state.
        waitFor("the screen to show it") {
            viewModel.immersiveUiState.value.bayStates[DiffuserBayType.FIRST_BAY]?.progress?.showIntensityProgress == false &&
                viewModel.fragranceMapState.value[DiffuserBayType.FIRST_BAY]?.showIntensityProgress == false
        }
        assertEquals(expected, viewModel.fragranceMapState.value[DiffuserBayType.FIRST_BAY]?.intensity)
        viewModel.stopDataObservation()
    }

    @Test
    fun tappingTheDiffusingBayStopsIt() {
        val viewModel = openControlScreen()

        // Bay 1 is the running default bay, so a tap without forcing should leave no active bay.
        viewModel.onToggleHeaterState(forceUpdate = false)

        waitFor("the diffuser to stop") { device.current.activeBayType == DiffuserBayType.NONE }
        waitFor("the screen to show it") { viewModel.baseDiffuserUiState.value.activeBay == DiffuserBayType.NONE }
        viewModel.stopDataObservation()
    }

    @Test
    fun whileAwayModeRunsTappingTheBayAsksFirstAndOnlyAConfirmedTapTakesOver() {
        // Pushed before the screen opens, so the first state the view model loads already has away
        // mode in control.
        device.state.onNext(Optional(device.current.copy(controllerRaw = "away")))
        val viewModel = openControlScreen()

        viewModel.onToggleHeaterState(forceUpdate = false)

        waitFor("the away-mode prompt") {
            viewModel.visibleDiffuserControlPromptType.value == FragranceControlPromptType.AWAY_MODE_ACTIVE
        }
        // The unforced tap only raised the prompt and wrote nothing.
        assertEquals("away", device.current.controllerRaw)

        // The confirmed tap is the same call with forceUpdate = true; of the writes above, only
        // updateDefaultBay sets controllerRaw back to "default".
        viewModel.onToggleHeaterState(forceUpdate = true)

        waitFor("the diffuser to run its bay again") {
            device.current.controllerRaw == "default" && device.current.activeBayType == DiffuserBayType.FIRST_BAY
        }
        viewModel.stopDataObservation()
    }

    @Test
    fun aOneHourTimerRunsTheSelectedBay() {
        val viewModel = openControlScreen()

        viewModel.onChangeTimer(durationInSeconds = 3600)

        waitFor("the timer to start") { viewModel.timerRequestState.value == TimerRequestState.Started }
        val timer = device.current.timer!!
        assertEquals(DiffuserBayType.FIRST_BAY, timer.bayType)
        // The difference must be 3600, so the timer's start and end times count seconds.
        assertEquals(3600L, timer.endTime - timer.startTime)
        // The diffuser must now report a timer controller, since updateTimer stored controllerRaw
        // "timer".
        assertTrue(device.current.activeController is com.daldevio.datasources.entity.diffuser.TimerController)
        viewModel.stopDataObservation()
    }

    @Test
    fun aNewNightlightColourAndBrightnessReachTheDiffuser() {
        val viewModel = openControlScreen()
        val wanted = DiffuserLightSettings(isActive = true, color = 0xFF8800, brightness = 40)

        viewModel.updateLightSettings(wanted)

        waitFor("the diffuser to hold the light") { device.current.defaultSettings.lightSettings == wanted }
        waitFor("the screen to show it") { viewModel.immersiveUiState.value.lightSettings == wanted }
        viewModel.stopDataObservation()
    }

    @Test
    fun sharingTheFragranceOpensTheShareSheetWithItsLink() {
        val viewModel = openControlScreen()
        val app = RuntimeEnvironment.getApplication()

        // The action handler gets no-op callbacks here; a ShareTap is expected to start an
        // activity from the application context.
        handleDiffuserControlAction(
            ShareAction.ShareTap, {}, {}, { _, _ -> }, DiffuserBayType.FIRST_BAY, AutoAlternateFragrances(), viewModel, "d1",
            DiffuserModel.PURA_4, {}, viewModel.immersiveUiState.value, { _, _, _ -> }, {}, app, {}, DiffusionModeViewModel(app),
        )

        // Robolectric records the activities started from the application; the next one must be a
        // chooser wrapping an ACTION_SEND whose text is a link.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("http"))
        viewModel.stopDataObservation()
    }

    @Test
    fun aLightChangeOnAnOfflineDiffuserIsUndoneOnTheSheet() {
        device.state.onNext(Optional(device.current.copy(isOnline = false)))
        // The light sheet has its own view model, set up from the diffuser's current light
        // settings and controller rather than from the control screen.
        val sheet = LightControlViewModel(RuntimeEnvironment.getApplication())
        val start = device.current.defaultSettings.lightSettings
        sheet.setInitialState(LightControlConfiguration("d1", start, device.current.activeController))

        // Flips the light away from its starting state.
        sheet.toggleLight(!start.isActive)

        waitFor("the error") { sheet.lightControlDynamicUiState.value.hasError }
        // After the error, the sheet's switch is back at its starting value and the diffuser's
        // light settings are unchanged.
        assertEquals(start.isActive, sheet.lightControlDynamicUiState.value.isActive)
        assertEquals(start, device.current.defaultSettings.lightSettings)
    }
}
