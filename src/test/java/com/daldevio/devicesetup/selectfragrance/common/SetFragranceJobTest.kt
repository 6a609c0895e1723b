/*
 * Exercises SetFragranceHomeViewModel against one in-memory diffuser whose state lives in a
 * BehaviorSubject. Writes through setFragrance or removeFragrance emit a new HomeDiffuser, which
 * the view model receives through observeHomeDiffuser. Before each test, Koin starts with use
 * cases built on that diffuser and a one-fragrance catalogue, and it stops after each test. Each
 * test passes its screen action in a Bundle to handleArguments, waits for bayData, drives one step
 * and polls uiState with waitFor. JUnit creates a new instance per test, so every test starts with
 * both bays empty again.
 */
package com.daldevio.devicesetup.selectfragrance.common

import android.app.Application
import com.daldevio.base.analytics.AnalyticsRepository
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
import com.daldevio.devicesetup.usecase.GetDeviceBaysUseCase
import com.daldevio.devicesetup.usecase.ObserveBaysUseCase
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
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
import unnamed.FragranceState
import com.daldevio.base.analytics.FragranceInsertionMethod
import com.daldevio.base.analytics.ScreenEvents.DeviceControlVariant
import com.daldevio.base.analytics.ScreenEvents.FragranceSetUpInsertFragranceVialScreenEvent
import com.daldevio.devicesetup.scanfragrance.ScanFragranceViewModel
import com.daldevio.devicesetup.scanfragrance.base.ScanFragranceUiState

/** Setting a bay's fragrance: a vial the diffuser reports shows as inserted and saved; replacing a plain (non-smart) vial removes it first. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SetFragranceJobTest {

    /** One home diffuser as the server and the device-state feed hold it. */
    private class Diffuser(start: HomeDiffuser) : DeviceSetupRepository by unused(), DeviceStateRepository by unused() {
        /**
         * createDefault guarantees a value from the start, which is why current and
         * getHomeDiffuser can unwrap it with !!.
         */
        val state: BehaviorSubject<Optional<HomeDiffuser>> = BehaviorSubject.createDefault(Optional(start))
        val current: HomeDiffuser get() = state.value!!.get()

        /**
         * hide() hands out a read-only Observable, so only setFragrance and removeFragrance can
         * emit.
         */
        override fun observeHomeDiffuser(diffuserId: String) = state.hide()
        /**
         * This returns a snapshot of the latest value; later changes arrive only through
         * observeHomeDiffuser.
         */
        override fun getHomeDiffuser(diffuserId: String) = Single.just(state.value!!)
        override suspend fun setFragrance(deviceId: String, fragranceCode: String, bayType: DiffuserBayType) {
            // Map plus replaces only the named bay's entry. For example, an empty SECOND_BAY
            // becomes HomeDiffuserBay(rawFragranceCode = "LIN1") while FIRST_BAY is kept as it
            // was.
            state.onNext(Optional(current.copy(bays = current.bays + (bayType to HomeDiffuserBay(rawFragranceCode = fragranceCode)))))
        }
        override suspend fun removeFragrance(deviceId: String, bayType: DiffuserBayType) {
            // The bay stays in the map but as a default HomeDiffuserBay, whose rawFragranceCode
            // the tests expect to be null.
            state.onNext(Optional(current.copy(bays = current.bays + (bayType to HomeDiffuserBay()))))
        }
    }

    /**
     * Both bays start empty under id "d1", which is the id every test passes.
     */
    private val device = Diffuser(
        HomeDiffuser(
            diffuserId = "d1",
            bays = mapOf(DiffuserBayType.FIRST_BAY to HomeDiffuserBay(), DiffuserBayType.SECOND_BAY to HomeDiffuserBay()),
            diffuserName = DiffuserNameData(EmojiString("Living room")),
        )
    )

    private val catalogue = object : FragranceRepository by unused() {
        override suspend fun getAllHomeFragrances() = flowOf(listOf(DataFragranceEntity(id = "f1", name = "Linen", fragranceVialCode = "LIN")))
        // A lookup by code never finds a fragrance; only the list from getAllHomeFragrances has an
        // entry.
        override suspend fun getHomeFragrance(fragranceCode: String?) = flowOf<DataFragranceEntity?>(null)
    }

    @Before
    fun startKoinWithDiffuser() {
        val app = RuntimeEnvironment.getApplication()
        // Koin is global, so it starts here and stops in stop(), giving each test a container that
        // holds this instance's device and catalogue.
        startKoin {
            modules(module {
                single<DispatcherProvider> { DefaultDispatcherProvider() }
                single<ResourceProvider> { ResourceProviderImpl(app) }
                // The no-op handler makes every analytics call return null instead of throwing.
                single<AnalyticsRepository> { unused<AnalyticsRepository> { _, _ -> } }
                single { GetAllFragrancesUseCase(catalogue) }
                single { GetDeviceBaysUseCase(device, catalogue) }
                single { ObserveBaysUseCase(device) }
                single { SaveFragranceUseCase(device) }
                single { RemoveFragranceUseCase(device) }
            })
        }
    }

    @After
    fun stop() = stopKoin()

    /**
     * This polls every 20 ms for up to 10 s, idling the main looper each time. The message is a
     * lambda, so it is built only on timeout and shows the state at that moment.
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
    fun aVialTheDiffuserDetectsShowsAsInsertedAndSaved() {
        val viewModel = SetFragranceHomeViewModel(RuntimeEnvironment.getApplication())
        val args = SetFragranceFragmentArgs(SetFragranceScreenAction.Insert("d1", DiffuserBayType.SECOND_BAY), null, null, DiffuserModel.PURA_4)
        // The Parcelable goes in under this key, and the starting state follows from the action
        // alone: Insert here, Replace in the next tests.
        viewModel.handleArguments(android.os.Bundle().apply { putParcelable("com.daldevio.android.key.bundle_args", args) })
        // This is checked before any waiting, so the state comes from the arguments and not from
        // the bay data.
        assertEquals(FragranceState.Insert(), viewModel.uiState.value)
        waitFor({ "the bays" }) { viewModel.bayData.value.isNotEmpty() }

        // The user pushes a smart vial into the second bay; the diffuser reports it through the device-state feed.
        runBlocking { device.setFragrance("d1", "LIN1", DiffuserBayType.SECOND_BAY) }

        // The view model has to react to the emitted HomeDiffuser without any further call from
        // the test.
        waitFor({ "the inserted vial; state ${viewModel.uiState.value}" }) { viewModel.uiState.value.isInsertedAndSaved }
        val state = viewModel.uiState.value as FragranceState.Inserted
        assertEquals("LIN1", state.insertedRawFragranceCode)
        assertEquals(true, state.isSmart)
    }

    @Test
    fun replacingAPlainVialRemovesItFromTheBay() {
        // The bay already holds a vial before the view model exists, so the Replace action below
        // starts in Remove.
        runBlocking { device.setFragrance("d1", "LIN1", DiffuserBayType.FIRST_BAY) }
        val viewModel = SetFragranceHomeViewModel(RuntimeEnvironment.getApplication())
        val args = SetFragranceFragmentArgs(SetFragranceScreenAction.Replace("d1", DiffuserBayType.FIRST_BAY), null, null, DiffuserModel.PURA_4)
        viewModel.handleArguments(android.os.Bundle().apply { putParcelable("com.daldevio.android.key.bundle_args", args) })
        assertEquals(FragranceState.Remove, viewModel.uiState.value)
        waitFor({ "the bays" }) { viewModel.bayData.value.isNotEmpty() }

        // With LIN1 in the first bay, this ends in removeFragrance on the diffuser, after which
        // the state falls back to Insert.
        viewModel.removeDumbVial()

        waitFor({ "the removal; state ${viewModel.uiState.value}" }) { viewModel.uiState.value is FragranceState.Insert }
        assertEquals(null, device.current.bays[DiffuserBayType.FIRST_BAY]?.rawFragranceCode)
    }

    @Test
    fun aSmartVialIsNotRemovedForAReplacement() {
        runBlocking { device.setFragrance("d1", "S12A", DiffuserBayType.FIRST_BAY) }
        val viewModel = SetFragranceHomeViewModel(RuntimeEnvironment.getApplication())
        val args = SetFragranceFragmentArgs(SetFragranceScreenAction.Replace("d1", DiffuserBayType.FIRST_BAY), null, null, DiffuserModel.PURA_4)
        viewModel.handleArguments(android.os.Bundle().apply { putParcelable("com.daldevio.android.key.bundle_args", args) })
        waitFor({ "the bays" }) { viewModel.bayData.value.isNotEmpty() }

        viewModel.removeDumbVial()
        // There is no state change to wait for, so the looper is idled ten times over about 200 ms
        // before the test checks that nothing changed.
        repeat(10) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }

        assertEquals(FragranceState.Remove, viewModel.uiState.value)
        // The bay still holds S12A, so removeDumbVial left this vial in place.
        assertEquals("S12A", device.current.bays[DiffuserBayType.FIRST_BAY]?.rawFragranceCode)
    }

    @Test
    fun aScannedFragranceCodeIsSavedForTheBay() {
        val viewModel = SetFragranceHomeViewModel(RuntimeEnvironment.getApplication())
        val args = SetFragranceFragmentArgs(SetFragranceScreenAction.Insert("d1", DiffuserBayType.SECOND_BAY), null, null, DiffuserModel.PURA_4)
        viewModel.handleArguments(android.os.Bundle().apply { putParcelable("com.daldevio.android.key.bundle_args", args) })
        waitFor({ "the bays" }) { viewModel.bayData.value.isNotEmpty() }
        val scanner = ScanFragranceViewModel(RuntimeEnvironment.getApplication())
        // ScanFragranceViewModel loads the catalogue itself, and the validity and details checks
        // below need it loaded.
        waitFor({ "the catalogue" }) { scanner.scannerUiState.value == ScanFragranceUiState.FragrancesLoaded }

        // The scan sheet reads "LINS" and continues with the catalogue's fragrance, as SetFragranceScreen forwards it.
        assertEquals(true, scanner.isQrCodeValid("LINS"))
        val fragrance = scanner.getFragranceDetails("LINS")!!
        // The event is handled at once: the next line casts uiState to Inserted without waiting.
        viewModel.setFragranceV4ScreenUIEvent(SetFragranceScreenUIEvent.OnScanContinueButtonClicked(fragrance.vialCodeOverride, fragrance.vialUrl))
        val inserted = viewModel.uiState.value as FragranceState.Inserted
        // The screen saves an inserted plain vial with the code it holds.
        viewModel.saveFragrance(
            viewModel.deviceId, inserted.insertedRawFragranceCode, DiffuserBayType.SECOND_BAY,
            FragranceSetUpInsertFragranceVialScreenEvent(DeviceControlVariant.V4_DEVICE_CONTROL), FragranceInsertionMethod.QR_SCAN, DiffuserModel.PURA_4,
        )

        // Only the save is asynchronous; it ends with the second bay holding the scanned code.
        waitFor({ "the save; state ${viewModel.uiState.value}" }) { viewModel.uiState.value.isInsertedAndSaved }
        assertEquals("LINS", device.current.bays[DiffuserBayType.SECOND_BAY]?.rawFragranceCode)
    }

    private companion object {
        /**
         * Builds a java.lang.reflect.Proxy for interface T that passes each call's method name and
         * arguments to onCall and then returns null. Proxy passes null arguments for no-argument
         * methods, hence emptyArray. By default onCall throws "not used: name", so any member that
         * a class delegates here without overriding fails at once.
         */
        inline fun <reified T : Any> unused(crossinline onCall: (String, Array<Any?>) -> Unit = { m, _ -> error("not used: $m") }): T =
            Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
                onCall(method.name, args ?: emptyArray())
                null
            } as T
    }
}
