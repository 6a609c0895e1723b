/*
 * Checks the fragrance step of home set-up with ScanFragranceViewModel and
 * FragranceSetupMainWallViewModel, both working over one in-memory diffuser and a one-fragrance
 * catalogue. startWith builds the Diffuser fake and registers it in a fresh Koin context behind
 * the save, remove and bay-observation use cases. Both view models are created afterwards and so
 * share one BehaviorSubject: a save or a removal is pushed to every observer. Logged analytics
 * events are collected in events. Each result is awaited by waitFor, whose message is built from
 * the current state only on timeout, so a failure shows where the flow stopped.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.common

import android.app.Application
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.FragranceAdded
import com.daldevio.base.analytics.FragranceInsertionMethod
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.rx.Optional
import com.daldevio.base.utility.DefaultDispatcherProvider
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.DispatcherProvider
import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.ResourceProviderImpl
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.datasources.entity.diffuser.DiffuserNameData
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.entity.diffuser.HomeDiffuserBay
import com.daldevio.datasources.repositories.DeviceSetupRepository
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.datasources.repositories.FragranceRepository
import com.daldevio.datasources.usecase.GetAllFragrancesUseCase
import com.daldevio.datasources.usecase.RemoveFragranceUseCase
import com.daldevio.datasources.usecase.SaveFragranceUseCase
import com.daldevio.devicesetup.scanfragrance.base.ScanFragranceUiState
import com.daldevio.homeonboarding.common.usecase.ObserveDeviceBaysUseCase
import com.daldevio.homeonboarding.homesetup.scanfragrance.ScanFragranceViewModel
import io.reactivex.subjects.BehaviorSubject
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.flowOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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

/**
 * Fragrance step of the home set-up: a scanned vial code is saved to its bay and the bay shows that fragrance;
 * "remove all vials" takes the plain vials out and keeps a smart vial the diffuser recognised itself.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FragranceSetupJobTest {

    /**
     * The only catalogue fragrance. Its vial code LIN is what setFragrance matches scanned codes
     * against.
     */
    private val linen = DataFragranceEntity(id = "f1", name = "Linen", fragranceVialCode = "LIN")

    /** One home diffuser as the server and the device-state feed hold it; a saved code brings its catalogue fragrance. */
    private inner class Diffuser(bays: Map<DiffuserBayType, HomeDiffuserBay>) : DeviceSetupRepository by unused(), DeviceStateRepository by unused() {
        // Starts as diffuser d1 named Hall with the given bays; createDefault replays the latest
        // diffuser to each new subscriber.
        val state: BehaviorSubject<Optional<HomeDiffuser>> =
            BehaviorSubject.createDefault(Optional(HomeDiffuser(diffuserId = "d1", bays = bays, diffuserName = DiffuserNameData(EmojiString("Hall")))))
        // The non-null assertion holds because the subject always has a value.
        val current: HomeDiffuser get() = state.value!!.get()

        // hide() lets callers subscribe without being able to push into the subject.
        override fun observeHomeDiffuser(diffuserId: String) = state.hide()
        // Stands in for the server's catalogue lookup: the saved bay gets the raw code and, if the
        // code's first three characters match, the Linen entity.
        override suspend fun setFragrance(deviceId: String, fragranceCode: String, bayType: DiffuserBayType) {
            // "LIN" and "LIN1" both give linen, since take(3) of each is "LIN". Any other code
            // stores its raw value with a null fragrance.
            val fragrance = linen.takeIf { it.fragranceVialCode == fragranceCode.take(3) }
            // Map plus replaces only the entry for bayType; the other bays keep their contents.
            state.onNext(Optional(current.copy(bays = current.bays + (bayType to HomeDiffuserBay(rawFragranceCode = fragranceCode, fragrance = fragrance)))))
        }
        // A removed bay becomes an empty HomeDiffuserBay, so both rawFragranceCode and fragrance
        // read null afterwards.
        override suspend fun removeFragrance(deviceId: String, bayType: DiffuserBayType) {
            state.onNext(Optional(current.copy(bays = current.bays + (bayType to HomeDiffuserBay()))))
        }
    }

    /**
     * Only getAllHomeFragrances is overridden; it emits a one-item list, and any other catalogue
     * call throws.
     */
    private val catalogue = object : FragranceRepository by unused() {
        override suspend fun getAllHomeFragrances() = flowOf(listOf(linen))
    }

    /**
     * Filled by the analytics proxy with each logEvent argument.
     */
    private val events = mutableListOf<AnalyticsEvent>()
    /**
     * Set by startWith; the Koin definitions capture this instance, so startWith must run before
     * any view model is created.
     */
    private lateinit var device: Diffuser

    private fun startWith(bays: Map<DiffuserBayType, HomeDiffuserBay>) {
        device = Diffuser(bays)
        val app = RuntimeEnvironment.getApplication()
        startKoin {
            modules(module {
                single<DispatcherProvider> { DefaultDispatcherProvider() }
                single<ResourceProvider> { ResourceProviderImpl(app) }
                // The callback replaces the default, so logEvent is recorded and every other
                // analytics call returns null instead of failing.
                single<AnalyticsRepository> { unused<AnalyticsRepository> { m, a -> if (m == "logEvent") events += a[0] as AnalyticsEvent } }
                // Koin singletons are built on first request, each over the catalogue or this
                // test's device.
                single { GetAllFragrancesUseCase(catalogue) }
                single { SaveFragranceUseCase(device) }
                single { RemoveFragranceUseCase(device) }
                single { ObserveDeviceBaysUseCase(device) }
            })
        }
    }

    @After
    fun stop() = stopKoin()

    /**
     * Polls every 20 ms for up to 10 seconds, draining the main looper each time; what is
     * evaluated only when the deadline passes.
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
    fun aScannedVialIsSavedAndShownInItsBay() {
        // Two empty bays, so the saved fragrance can only appear in FIRST_BAY.
        startWith(mapOf(DiffuserBayType.FIRST_BAY to HomeDiffuserBay(), DiffuserBayType.SECOND_BAY to HomeDiffuserBay()))
        val app = RuntimeEnvironment.getApplication()
        val scan = ScanFragranceViewModel(app)
        val setup = FragranceSetupMainWallViewModel(app)
        // Starts the set-up screen's bay observation for d1, whose bay it must later show.
        setup.startDiffuserBaysObservation("d1")
        // The save is only issued once the catalogue has loaded.
        waitFor({ "the catalogue; state ${scan.scannerUiState.value}" }) { scan.scannerUiState.value == ScanFragranceUiState.FragrancesLoaded }

        // Saves code "LIN" to the first bay as a QR scan on a Pura 4; the fake maps it to Linen.
        scan.saveFragrance("d1", "LIN", DiffuserBayType.FIRST_BAY, DefaultScreenViewedEvent("Fragrance Setup", AnalyticsAppFlow.ONBOARDING),
            FragranceInsertionMethod.QR_SCAN, DiffuserModel.PURA_4)

        // onFragranceSaved holds a pair: first tells whether a save finished, and second holds the
        // saved fragrance.
        waitFor({ "the save; state ${scan.scannerUiState.value}" }) { scan.onFragranceSaved.value.first }
        assertEquals("Linen", scan.onFragranceSaved.value.second?.name)
        assertEquals("LIN", device.current.bays[DiffuserBayType.FIRST_BAY]?.rawFragranceCode)
        // single() also fails unless FragranceAdded was the only event logged.
        assertTrue(events.single() is FragranceAdded)
        // The set-up screen gets the bay through the shared subject, not from the scan view model.
        waitFor({ "the bay on screen; ${setup.uiState.value}" }) { setup.uiState.value.bays[DiffuserBayType.FIRST_BAY] != null }
        assertEquals("Linen", setup.uiState.value.bays.getValue(DiffuserBayType.FIRST_BAY).fragrance.name)
        // Hall is the name the fake gave diffuser d1.
        assertEquals("Hall", setup.diffuserName?.value)
    }

    @Test
    fun removingAllVialsKeepsARecognisedSmartVial() {
        // The first bay holds a plain LIN vial; the second holds a smart vial, LIN1, with its own
        // vial id, which must survive.
        startWith(mapOf(
            DiffuserBayType.FIRST_BAY to HomeDiffuserBay(rawFragranceCode = "LIN", fragrance = linen),
            DiffuserBayType.SECOND_BAY to HomeDiffuserBay(rawFragranceCode = "LIN1", fragrance = linen, isSmartVial = true, vialId = "V-0042"),
        ))
        val setup = FragranceSetupMainWallViewModel(RuntimeEnvironment.getApplication())
        setup.startDiffuserBaysObservation("d1")
        // Both bays must be on screen before the removal, so the event acts on the full bay set.
        waitFor({ "both bays; ${setup.uiState.value}" }) { setup.uiState.value.bays.size == 2 }

        setup.setFragranceSetupScreenUIEvent(FragranceSetupScreenUIEvent.OnRemoveAllVials())

        // An emptied bay has a null fragrance; the next line checks that its raw code was cleared
        // too.
        waitFor({ "the plain vial to go; ${device.current.bays}" }) { device.current.bays[DiffuserBayType.FIRST_BAY]?.fragrance == null }
        assertNull(device.current.bays[DiffuserBayType.FIRST_BAY]?.rawFragranceCode)
        // LIN1 still in place means no removal ran for the smart-vial bay, since one would have
        // nulled its code.
        assertEquals("LIN1", device.current.bays[DiffuserBayType.SECOND_BAY]?.rawFragranceCode)
    }

    private companion object {
        /**
         * The default callback throws with the method name, so any unexpected call fails the test.
         */
        inline fun <reified T : Any> unused(crossinline onCall: (String, Array<Any?>) -> Unit = { m, _ -> error("not used: $m") }): T =
            Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
                onCall(method.name, args ?: emptyArray())
                // Every call that does not throw returns null to its caller.
                null
            } as T
    }
}
