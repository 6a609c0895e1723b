/*
 * Drives DiffuserSettingsViewModel against Diffuser, an in-memory fake that stands in for both
 * repositories the use cases need. Koin hands every use case that same fake, so the view model's
 * actions land on its fields and its state subject. openSettings starts observation and waits for
 * the Loaded state; each test then calls an action and checks both the screen state and the fake.
 * Any repository or analytics method that the fake does not override goes to a proxy from unused.
 */
package com.daldevio.devicesetup.viewmodel

import android.app.Application
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.rx.BaseRxSchedulerProvider
import com.daldevio.base.rx.Optional
import com.daldevio.base.rx.RxSchedulerProvider
import com.daldevio.base.utility.DefaultDispatcherProvider
import com.daldevio.base.utility.DispatcherProvider
import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.ResourceProviderImpl
import com.daldevio.datasources.entity.diffuser.DiffuserAmbientMode
import com.daldevio.datasources.entity.diffuser.DiffuserNameData
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.entity.diffuser.HomeDiffuserBay
import com.daldevio.datasources.repositories.DeviceSetupRepository
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.datasources.usecase.DetectNewSmartVialsUseCase
import com.daldevio.datasources.usecase.ObserveDiffuserUseCase
import com.daldevio.datasources.usecase.TuneAmbientLightWifiUseCase
import com.daldevio.datasources.usecase.UnclaimDeviceUseCase
import com.daldevio.devicesetup.diffusersettings.DiffuserSettingsScreenUiState
import io.reactivex.subjects.BehaviorSubject
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** A home diffuser's settings screen: ambient mode reaches the diffuser and shows; "forget diffuser" unclaims it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DiffuserSettingsJobsTest {

    /** One claimed home diffuser as the server and the device-state feed hold it. */
    private class Diffuser(start: HomeDiffuser) : DeviceSetupRepository by unused(), DeviceStateRepository by unused() {
        /**
         * A BehaviorSubject replays its latest value to each new subscriber, so observation starts
         * at once on the start diffuser.
         */
        val state: BehaviorSubject<Optional<HomeDiffuser>> = BehaviorSubject.createDefault(Optional(start))
        /**
         * state was created with a default and is only ever given new values, so value is never
         * null here.
         */
        val current: HomeDiffuser get() = state.value!!.get()
        /**
         * Set to false only by forgetDevice.
         */
        var claimed = true

        /**
         * hide() hands out the stream without the subject, so callers can read values but not push
         * them.
         */
        override fun observeHomeDiffuser(diffuserId: String) = state.hide()
        /**
         * Emits a copy of the current diffuser with the new mode, as a feed update would;
         * observers see it on state.
         */
        override suspend fun setAmbientMode(deviceId: String, isAmbientModeEnabled: Boolean) {
            state.onNext(Optional(current.copy(ambientMode = DiffuserAmbientMode(isAmbientModeEnabled))))
        }
        override suspend fun forgetDevice(deviceId: String) {
            claimed = false
        }
    }

    /**
     * JUnit builds a new test instance for each test, so every test starts from its own claimed,
     * online diffuser with one bay.
     */
    private val device = Diffuser(
        HomeDiffuser(
            diffuserId = "d1",
            bays = mapOf(DiffuserBayType.FIRST_BAY to HomeDiffuserBay()),
            diffuserName = DiffuserNameData(EmojiString("Living room")),
            isOnline = true,
        )
    )

    @Before
    fun startKoinWithDiffuser() {
        val app = RuntimeEnvironment.getApplication()
        startKoin {
            modules(module {
                single<DispatcherProvider> { DefaultDispatcherProvider() }
                single<RxSchedulerProvider> { BaseRxSchedulerProvider() }
                single<ResourceProvider> { ResourceProviderImpl(app) }
                // Passing an onCall that does nothing overrides unused's default, so analytics
                // calls return null instead of failing.
                single<AnalyticsRepository> { unused<AnalyticsRepository> { _, _ -> } }
                // Every use case wraps the same device, so whatever they read or change is this
                // test's fake.
                single { ObserveDiffuserUseCase(device) }
                single { DetectNewSmartVialsUseCase() }
                single { TuneAmbientLightWifiUseCase(device) }
                single { UnclaimDeviceUseCase(device) }
            })
        }
    }

    @After
    fun stop() = stopKoin()

    /**
     * what is a lambda, so the failure message shows the UI state at the moment of the timeout; it
     * polls every 20 ms for up to 10 s.
     */
    private fun waitFor(what: () -> String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for ${what()}" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /**
     * Returns only after the fake's first value has produced a Loaded state.
     */
    private fun openSettings() = DiffuserSettingsViewModel(RuntimeEnvironment.getApplication()).also { viewModel ->
        viewModel.startDiffuserObservation("d1")
        waitFor({ "the diffuser; state ${viewModel.uiState.value}" }) { viewModel.uiState.value is DiffuserSettingsScreenUiState.Loaded }
    }

    @Test
    fun ambientModeReachesTheDiffuserAndShows() {
        val viewModel = openSettings()

        viewModel.toggleAmbientMode(true)

        // Waits until the screen shows ambient mode on and holds no pending change, meaning the
        // fake's new state has come back through observation.
        waitFor({ "ambient mode; state ${viewModel.uiState.value}" }) {
            (viewModel.uiState.value as? DiffuserSettingsScreenUiState.Loaded)?.let { it.isAmbientModeEnabled && it.changesWaitingForResponse.isEmpty() } == true
        }
        // The fake itself must have received the enabled flag.
        assertEquals(true, device.current.ambientMode?.isActive)
    }

    @Test
    fun forgettingTheDiffuserUnclaimsIt() {
        val viewModel = openSettings()

        viewModel.unclaimDevice()

        // Waits for the view model's unclaimed flag, then checks that forgetDevice ran on the
        // fake.
        waitFor({ "the unclaim" }) { viewModel.deviceSuccessfullyUnclaimed.value }
        assertFalse(device.claimed)
    }

    private companion object {
        /**
         * Builds a proxy for interface T whose every call passes the method name and arguments to
         * onCall; by default onCall throws "not used", so an unexpected call fails the test. Proxy
         * gives null args for methods with no parameters, hence the empty array.
         */
        inline fun <reified T : Any> unused(crossinline onCall: (String, Array<Any?>) -> Unit = { m, _ -> error("not used: $m") }): T =
            Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
                onCall(method.name, args ?: emptyArray())
                // After onCall returns, the proxied method returns null.
                null
            } as T
    }
}
