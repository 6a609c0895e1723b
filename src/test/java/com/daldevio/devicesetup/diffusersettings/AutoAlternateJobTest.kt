package com.daldevio.devicesetup.diffusersettings

import android.app.Application
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.analytics.AutoAlternateFragrancesToggleTapped
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.utility.DefaultDispatcherProvider
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.DispatcherProvider
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.ResourceProviderImpl
import com.daldevio.datasources.repositories.DeviceControlRepository
import com.daldevio.datasources.usecase.ChangeDiffusionModeUseCase
import com.daldevio.datasources.utility.DiffuserDiffusionMode
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

/** Turning auto-alternate on in the diffuser settings: the diffuser is switched to the multi-bay mode. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AutoAlternateJobTest {

    /** The diffusers' diffusion modes as the server holds them. */
    private class Modes : DeviceControlRepository by unused() {
        val modes = mutableMapOf("d1" to DiffuserDiffusionMode.STANDARD.value)
        override suspend fun changeDiffusionMode(deviceId: String, mode: String) {
            modes[deviceId] = mode
        }
    }

    private val server = Modes()
    private val events = mutableListOf<AnalyticsEvent>()

    @Before
    fun startKoinWithServer() {
        val app = RuntimeEnvironment.getApplication()
        startKoin {
            modules(module {
                single<DispatcherProvider> { DefaultDispatcherProvider() }
                single<ResourceProvider> { ResourceProviderImpl(app) }
                single<AnalyticsRepository> {
                    unused<AnalyticsRepository> { method, args -> if (method == "logEvent") events += args[0] as AnalyticsEvent }
                }
                single { ChangeDiffusionModeUseCase(server) }
            })
        }
    }

    @After
    fun stop() = stopKoin()

    @Test
    fun togglingFromStandardTurnsAutoAlternateOn() {
        val viewModel = DiffusionModeViewModel(RuntimeEnvironment.getApplication())
        viewModel.updateDiffuserDiffusionModeState(DiffuserDiffusionMode.STANDARD)

        viewModel.changeDiffuserDiffusionMode("d1", DefaultScreenViewedEvent("Diffuser Settings"), DiffuserModel.PURA_4)

        val end = System.currentTimeMillis() + 10_000
        while (events.isEmpty()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertEquals(DiffuserDiffusionMode.OSCILLATION_MULTI_BAY.value, server.modes["d1"])
        assertEquals(
            DiffuserDiffusionMode.OSCILLATION_MULTI_BAY,
            viewModel.autoAlternateFragrancesDynamicState.value.diffuserCurrentDiffusionMode
        )
        assertTrue(events.single() is AutoAlternateFragrancesToggleTapped)
    }

    private companion object {
        /** An interface whose members the job does not reach; [onCall] sees the calls made anyway. */
        inline fun <reified T : Any> unused(crossinline onCall: (String, Array<Any?>) -> Unit = { m, _ -> error("not used: $m") }): T =
            Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
                onCall(method.name, args ?: emptyArray())
                null
            } as T
    }
}
