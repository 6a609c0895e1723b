/*
 * Checks UnknownFragranceViewModel with Koin holding a one-entry fragrance catalogue and
 * UpdateSmartVialFragranceUseCase built over Vials, which records codes by vial id. The view model
 * loads the catalogue itself, and isQrCodeValid throws until that has happened, so each test first
 * polls isQrCodeValidOrNull through waitFor. One test scans and saves a code, then reads it back
 * from Vials. The other checks which codes pass validation against that single catalogue entry.
 */
package com.daldevio.devicesetup.unknownfragrance

import android.app.Application
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DefaultDispatcherProvider
import com.daldevio.base.utility.DispatcherProvider
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.ResourceProviderImpl
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.datasources.repositories.DeviceSetupRepository
import com.daldevio.datasources.repositories.FragranceRepository
import com.daldevio.datasources.usecase.GetAllFragrancesUseCase
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.flowOf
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

/** Naming the fragrance of a smart vial the diffuser could not identify: the scanned code is stored for that vial. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UnknownFragranceJobTest {

    /** The smart vials' fragrance codes as the server holds them, by vial id. */
    private class Vials : DeviceSetupRepository by unused() {
        /**
         * This holds the last code stored per vial id; a repeat update for the same vial replaces
         * it.
         */
        val codes = mutableMapOf<String, String>()
        override suspend fun updateSmartVialFragrance(deviceId: String, fragranceCode: String, vialId: String, bayType: DiffuserBayType) {
            codes[vialId] = fragranceCode
        }
    }

    private val server = Vials()
    /**
     * Only getAllHomeFragrances is overridden, and it returns a single fragrance with vial code
     * "LIN"; any other catalogue call throws.
     */
    private val catalogue = object : FragranceRepository by unused() {
        override suspend fun getAllHomeFragrances() = flowOf(listOf(DataFragranceEntity(id = "f1", name = "Linen", fragranceVialCode = "LIN")))
    }

    @Before
    fun startKoinWithServer() {
        val app = RuntimeEnvironment.getApplication()
        startKoin {
            modules(module {
                single<DispatcherProvider> { DefaultDispatcherProvider() }
                single<ResourceProvider> { ResourceProviderImpl(app) }
                single<AnalyticsRepository> { unused<AnalyticsRepository> { _, _ -> } }
                single { GetAllFragrancesUseCase(catalogue) }
                single { UpdateSmartVialFragranceUseCase(server) }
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
    fun aScannedCodeIsStoredForTheVial() {
        val viewModel = UnknownFragranceViewModel(RuntimeEnvironment.getApplication())
        // Any non-null answer means the catalogue has loaded; whether "LIN1" is valid does not
        // matter here.
        waitFor({ "the catalogue" }) { viewModel.isQrCodeValidOrNull("LIN1") != null }

        // The scan is handled at once, so the details are read on the next line without waiting.
        viewModel.onFragranceScanned("LIN1")
        assertEquals("Linen", viewModel.uiState.value.fragranceDetails?.name)
        // The save runs asynchronously, so the test polls isSuccess and then reads Vials.
        viewModel.updateFragrance("d1", "LIN1", "vial-7", DiffuserBayType.FIRST_BAY)

        waitFor({ "the save; state ${viewModel.uiState.value}" }) { viewModel.uiState.value.isSuccess }
        assertEquals("LIN1", server.codes["vial-7"])
    }

    @Test
    fun onlyACataloguedCodeWithAVialSuffixIsValid() {
        val viewModel = UnknownFragranceViewModel(RuntimeEnvironment.getApplication())
        // This waits the same way as the first test, since every check below needs the loaded
        // catalogue.
        waitFor({ "the catalogue" }) { viewModel.isQrCodeValidOrNull("LIN") != null }

        // These are traced against the one catalogue code "LIN": "LIN" and "LINS" pass, while
        // "LIN1" and "ZZZS" fail.
        assertEquals(true, viewModel.isQrCodeValid("LIN"))
        assertEquals(true, viewModel.isQrCodeValid("LINS"))
        assertEquals(false, viewModel.isQrCodeValid("LIN1"))
        assertEquals(false, viewModel.isQrCodeValid("ZZZS"))
    }

    /** True/false once the fragrance list has loaded (the validator reads it), null before. */
    private fun UnknownFragranceViewModel.isQrCodeValidOrNull(code: String): Boolean? =
        runCatching { isQrCodeValid(code) }.getOrNull()

    private companion object {
        // This builds a Proxy for T that passes each call's name and arguments (an empty array
        // when Proxy gives null) to onCall, then returns null; the default onCall throws "not
        // used: name".
        inline fun <reified T : Any> unused(crossinline onCall: (String, Array<Any?>) -> Unit = { m, _ -> error("not used: $m") }): T =
            Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
                onCall(method.name, args ?: emptyArray())
                null
            } as T
    }
}
