/*
 * Checks SelectRoomV4ViewModel with a Koin container that holds only the two room use cases, both
 * built on Server, which serves a fixed room list and records saves. initViewModel starts with a
 * room name outside that list, and waitFor idles the main looper until the names load.
 * saveRoomName then runs until uiState reports isSaved, and the test reads back what Server
 * recorded.
 */
package com.daldevio.devicesetup.selectroom

import android.app.Application
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.utility.DefaultDispatcherProvider
import com.daldevio.base.utility.DispatcherProvider
import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.ResourceProviderImpl
import com.daldevio.datasources.entity.diffuser.DiffuserNameData
import com.daldevio.datasources.repositories.DeviceSetupRepository
import com.daldevio.datasources.repositories.RoomNamesRepository
import com.daldevio.datasources.usecase.GetRoomNamesUseCase
import com.daldevio.datasources.usecase.SaveRoomUseCase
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

/** Choosing a diffuser's room: the offered room names load, a name outside them counts as custom, and the chosen room is saved. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SelectRoomJobTest {

    /**
     * Only getRoomNames and setRoomName are overridden; any other call on either interface goes to
     * unused and throws.
     */
    private class Server : DeviceSetupRepository by unused(), RoomNamesRepository by unused() {
        /**
         * This holds the latest saved room per device id, as name text paired with room type; a
         * second save for the same device overwrites the first.
         */
        val rooms = mutableMapOf<String, Pair<String, String>>()
        override suspend fun getRoomNames() = listOf(DiffuserNameData(EmojiString("Kitchen"), "kitchen"), DiffuserNameData(EmojiString("Office"), "office"))
        override suspend fun setRoomName(deviceId: String, roomName: EmojiString, roomType: String) {
            rooms[deviceId] = roomName.value to roomType
        }
    }

    private val server = Server()

    @Before
    fun startKoinWithServer() {
        val app = RuntimeEnvironment.getApplication()
        startKoin {
            modules(module {
                single<DispatcherProvider> { DefaultDispatcherProvider() }
                single<ResourceProvider> { ResourceProviderImpl(app) }
                single<AnalyticsRepository> { unused<AnalyticsRepository> { _, _ -> } }
                single { GetRoomNamesUseCase(server) }
                single { SaveRoomUseCase(server) }
            })
        }
    }

    @After
    fun stop() = stopKoin()

    /**
     * This polls every 20 ms for up to 10 s, idling the main looper each time; the message lambda
     * runs only on timeout.
     */
    private fun waitFor(what: () -> String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for ${what()}" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    @Test
    fun theChosenRoomIsSaved() {
        val viewModel = SelectRoomV4ViewModel(RuntimeEnvironment.getApplication())
        // "Den"/"den" matches neither Kitchen nor Office, so once the names load, the room name
        // carries the custom type.
        viewModel.initViewModel("d1", DiffuserNameData(EmojiString("Den"), "den"))
        waitFor({ "the room names; ${viewModel.uiState.value}" }) { viewModel.uiState.value.roomNames.isNotEmpty() }
        assertEquals(DiffuserNameData.CUSTOM_NAME_TYPE, viewModel.uiState.value.roomName?.type)

        // The surrounding spaces are gone by the time setRoomName records the name, because the
        // assertion below expects "Office".
        viewModel.saveRoomName(DiffuserNameData(EmojiString(" Office "), "office"))

        waitFor({ "the save; ${viewModel.uiState.value}" }) { viewModel.uiState.value.isSaved }
        assertEquals("Office" to "office", server.rooms["d1"])
    }

    private companion object {
        /**
         * Every interface call is passed to onCall and answered with null, and the default onCall
         * throws with the method's name.
         */
        inline fun <reified T : Any> unused(crossinline onCall: (String, Array<Any?>) -> Unit = { m, _ -> error("not used: $m") }): T =
            Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
                onCall(method.name, args ?: emptyArray())
                null
            } as T
    }
}
