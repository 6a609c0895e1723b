/*
 * Checks that SetDiffuserNameViewModel, given device d1, a room type and two numbers, posts
 * exactly one room profile when the name is saved. Koin supplies a PostRoomProfilesDataUseCase
 * over the in-memory Profiles repository, an analytics proxy that ignores every call, and a
 * LaunchDarkly proxy, and is started per test and stopped after it. The test polls the state until
 * it reaches DiffuserNameSaved("Lounge"), then compares the exact argument list that was recorded.
 */
package com.daldevio.devicesetup.roomprofile.diffusername

import android.app.Application
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.featureflags.LaunchDarkly
import com.daldevio.base.utility.DefaultDispatcherProvider
import com.daldevio.base.utility.DispatcherProvider
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.ResourceProviderImpl
import com.daldevio.datasources.repositories.RoomProfilesRepository
import com.daldevio.datasources.usecase.PostRoomProfilesDataUseCase
import java.lang.reflect.Proxy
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

/** The room profile's last step: the diffuser's name, with the room size and height chosen before, reaches the room-profile service. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SetDiffuserNameJobTest {

    private class Profiles : RoomProfilesRepository by unused() {
        /**
         * Each post is stored as [deviceId, size, height, name, type], in the parameter order of
         * postRoomProfiles.
         */
        val posted = mutableListOf<List<Any?>>()
        /**
         * The only member overridden. Any other repository call reaches unused(), whose default
         * handler throws.
         */
        override suspend fun postRoomProfiles(deviceId: String, size: Long?, height: Long?, name: String, type: String): Boolean {
            posted += listOf(deviceId, size, height, name, type)
            return true
        }
    }

    private val server = Profiles()

    @Before
    fun startKoinWithServer() {
        val app = RuntimeEnvironment.getApplication()
        startKoin {
            modules(module {
                single<DispatcherProvider> { DefaultDispatcherProvider() }
                single<ResourceProvider> { ResourceProviderImpl(app) }
                // An onCall that does nothing, so analytics calls return null instead of throwing.
                single<AnalyticsRepository> { unused<AnalyticsRepository> { _, _ -> } }
                // Feature flags keep their defaults, as with no flag service reachable.
                single<LaunchDarkly> {
                    Proxy.newProxyInstance(LaunchDarkly::class.java.classLoader, arrayOf(LaunchDarkly::class.java)) { _, method, args ->
                        when {
                            // Any variation call returns args[1], the value passed after the flag
                            // key. observeFeatureFlag gets an empty flow, and anything else gets
                            // null.
                            method.name.endsWith("Variation") -> args[1]
                            method.name == "observeFeatureFlag" -> emptyFlow<Any>()
                            else -> null
                        }
                    } as LaunchDarkly
                }
                single { PostRoomProfilesDataUseCase(server) }
            })
        }
    }

    @After
    fun stop() = stopKoin()

    @Test
    fun savingTheNamePostsTheRoomProfile() {
        // The constructor gets 3L before 7L, yet the expected post below has size 7 and height 3,
        // so the view model passes them on in the other order.
        val viewModel = SetDiffuserNameViewModel(RuntimeEnvironment.getApplication(), "d1", "living_room", 3L, 7L)

        viewModel.dispatchViewAction(SetDiffuserNameViewAction.SaveDiffuserName("Lounge"))

        val end = System.currentTimeMillis() + 10_000
        // Compares with a whole state value, so a DiffuserNameSaved carrying another name keeps
        // the loop going until the 10 s check fails.
        while (viewModel.uiState.value != SetDiffuserNameUIState.DiffuserNameSaved("Lounge")) {
            check(System.currentTimeMillis() < end) { "timed out; state ${viewModel.uiState.value}" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        // One post only. A second save or a retry would add another entry and fail this
        // comparison.
        assertEquals(listOf(listOf("d1", 7L, 3L, "Lounge", "living_room")), server.posted)
    }

    /**
     * The default onCall throws on any call, which makes every Profiles member except
     * postRoomProfiles fail loudly.
     */
    private companion object {
        inline fun <reified T : Any> unused(crossinline onCall: (String, Array<Any?>) -> Unit = { m, _ -> error("not used: $m") }): T =
            Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
                onCall(method.name, args ?: emptyArray())
                // Null suits the Unit and object returns used here. A primitive return type would
                // throw NullPointerException on unboxing.
                null
            } as T
    }
}
