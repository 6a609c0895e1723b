/*
 * Runs EditDiffuserNameViewModel under Robolectric with a Koin module that supplies a
 * ChangeDiffuserNameUseCase over the in-memory Names repository and an analytics proxy that
 * records logged events. Each test dispatches SaveName, then idles the main looper in a polling
 * loop until the UI state settles, and checks both the final state and what Names stored. Koin is
 * started in @Before and stopped in @After. JUnit builds a new test instance per test, so each
 * module captures fresh server and events fields.
 */
package com.daldevio.devicesetup.diffusername

import android.app.Application
import android.content.Context
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.utility.DefaultDispatcherProvider
import com.daldevio.base.utility.DispatcherProvider
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.ResourceProviderImpl
import com.daldevio.datasources.repositories.RoomProfilesRepository
import com.daldevio.datasources.usecase.ChangeDiffuserNameUseCase
import java.lang.reflect.Proxy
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

/** Renaming a diffuser from its settings: the new name reaches the room-profile service and the screen reports it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RenameDiffuserJobTest {

    /** The diffusers' names as the server holds them. */
    private class Names : RoomProfilesRepository by unused() {
        /**
         * Starts with d1 named "Living room". The failure test checks that this value survives a
         * save that throws.
         */
        val names = mutableMapOf("d1" to "Living room")
        /**
         * When false, changeDiffuserName throws IOException after counting the attempt but before
         * writing to names.
         */
        var reachable = true
        /**
         * Counts every call, failing ones included. The failure test waits for it to be non-zero
         * so that it does not read the state before the save has run.
         */
        var attempts = 0
        /**
         * Only this member is overridden. Any other RoomProfilesRepository call reaches the
         * unused() proxy, whose default handler throws "not used: <method>".
         */
        override suspend fun changeDiffuserName(deviceId: String, name: String): Boolean {
            attempts++
            if (!reachable) throw java.io.IOException("server unreachable")
            names[deviceId] = name
            return true
        }
    }

    private val server = Names()
    private val events = mutableListOf<AnalyticsEvent>()

    @Before
    fun startKoinWithServer() {
        val app = RuntimeEnvironment.getApplication()
        startKoin {
            modules(module {
                single<Context> { app }
                single<DispatcherProvider> { DefaultDispatcherProvider() }
                single<ResourceProvider> { ResourceProviderImpl(app) }
                single<AnalyticsRepository> {
                    // A custom onCall replaces the throwing default. logEvent records its first
                    // argument, and every other analytics method is a no-op answered with null.
                    unused<AnalyticsRepository> { method, args -> if (method == "logEvent") events += args[0] as AnalyticsEvent }
                }
                single { ChangeDiffuserNameUseCase(server) }
            })
        }
    }

    @After
    fun stop() = stopKoin()

    @Test
    fun savingANameStoresItAndReportsItBack() {
        val viewModel = EditDiffuserNameViewModel(RuntimeEnvironment.getApplication(), "d1")

        viewModel.dispatcherViewAction(EditDiffuserNameViewAction.SaveName("Bedroom"))

        // The save finishes asynchronously, so the loop polls for up to 10 s, idling the
        // Robolectric main looper each round so that main-thread posts get delivered.
        val end = System.currentTimeMillis() + 10_000
        while (viewModel.uiState.value !is EditDiffuserNameUIState.DiffuserNameUpdated) {
            check(System.currentTimeMillis() < end) { "timed out; state ${viewModel.uiState.value}" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertEquals(EditDiffuserNameUIState.DiffuserNameUpdated("Bedroom"), viewModel.uiState.value)
        assertEquals("Bedroom", server.names["d1"])
        assertEquals(1, events.size)
    }

    @Test
    fun aFailedSaveLeavesTheFormReadyToTryAgain() {
        server.reachable = false
        val viewModel = EditDiffuserNameViewModel(RuntimeEnvironment.getApplication(), "d1")

        viewModel.dispatcherViewAction(EditDiffuserNameViewAction.SaveName("Bedroom"))

        val end = System.currentTimeMillis() + 10_000
        // Loops while no attempt has been made or the state is still Loading. Waiting on Loading
        // alone could pass before the save starts, and waiting on attempts alone could stop while
        // Loading is still shown.
        while (server.attempts == 0 || viewModel.uiState.value is EditDiffuserNameUIState.Loading) {
            check(System.currentTimeMillis() < end) { "timed out; state ${viewModel.uiState.value}" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        // After the IOException the view model is expected back in Content, and names keeps the
        // original.
        assertEquals(EditDiffuserNameUIState.Content, viewModel.uiState.value)
        assertEquals("Living room", server.names["d1"])
    }

    /**
     * The reified helper serves both the Names delegation and the Koin module. T must be an
     * interface, because Proxy only implements interfaces.
     */
    private companion object {
        /** An interface whose members the job does not reach; [onCall] sees the calls made anyway. */
        inline fun <reified T : Any> unused(crossinline onCall: (String, Array<Any?>) -> Unit = { m, _ -> error("not used: $m") }): T =
            Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
                onCall(method.name, args ?: emptyArray())
                // The handler answers every call with null. A method with a primitive return type
                // would throw NullPointerException when the proxy unboxes that null.
                null
            } as T
    }
}
