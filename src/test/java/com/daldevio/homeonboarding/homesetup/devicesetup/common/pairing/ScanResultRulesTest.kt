/*
 * Drives ConnectDeviceViewModel through one Pura 4 onboarding search and checks the state the
 * search settles on when the scan reports only diffusers of other models. searchFinding registers
 * a DeviceOnboardingController built as a dynamic proxy, plus do-nothing proxies for analytics and
 * the BLE manager, in a fresh Koin context, and only then creates the view model. The @After stop
 * ends that context so the next test can start its own. The connection check answers with default
 * values, and the scan fills only its third list with the given devices. The resulting state is
 * read at once, with no waiting.
 */
package com.daldevio.homeonboarding.homesetup.devicesetup.common.pairing

import android.app.Application
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.ScreenEvents.ConnectToPuraScreenEvent
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.Value
import com.daldevio.bluetoothapi.blemanager.BleManager
import com.daldevio.homeonboarding.common.DeviceOnboardingController
import com.daldevio.homeonboarding.common.usecase.ConnectionCheckUseCase
import com.daldevio.homeonboarding.common.usecase.ScanBleDevicesUseCase
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.devicesetup.common.HomeDiffuserConnectionUiState
import io.reactivex.Observable
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import unnamed.ScannedBleDevice

/**
 * What the diffuser search offers when the scan finds no new diffuser of the chosen model: a new diffuser of the
 * sibling wall model (Pura 3 for Pura 4) is offered instead; diffusers of other models are not; with none the search
 * goes on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScanResultRulesTest {

    /**
     * Runs one search whose scan finds just otherModels and returns the view model's
     * diffuserSetupState value right after startConnectionCheck.
     */
    private fun searchFinding(otherModels: List<ScannedBleDevice>): HomeDiffuserConnectionUiState {
        // The controller answers by method name. Every other method gets null, which suits methods
        // returning void or an object; a method with a primitive return type would throw on that
        // null.
        val controller = proxy<DeviceOnboardingController> { m, _ ->
            when (m) {
                "checkConnection" -> Observable.just(Value(ConnectionCheckUseCase.ConnectionCheckResponse()))
                "scanDevices" -> Observable.just(Value(ScanBleDevicesUseCase.ScanResponse(emptyList(), emptyList(), otherModels)))
                else -> null
            }
        }
        // Koin keeps one global context, so stop() must run between tests, or this second
        // startKoin fails.
        startKoin {
            modules(module {
                single<AnalyticsRepository> { proxy { _, _ -> null } }
                single<BleManager> { proxy { _, _ -> null } }
                single { controller }
            })
        }
        // Created after startKoin so that the controller and proxies above are registered before
        // it is built.
        val viewModel = ConnectDeviceViewModel(RuntimeEnvironment.getApplication())
        // The wanted model is PURA_4, so the Pura 3 in the first test counts as the sibling wall
        // model and the Plus in the second does not.
        viewModel.startConnectionCheck(
            HomeSetupFlow.Onboarding(DiffuserModel.PURA_4),
            ConnectToPuraScreenEvent(AnalyticsAppFlow.ONBOARDING, DiffuserSetupVersion.V4_ONBOARDING_V1)
        )
        // No looper is drained and nothing is awaited; the assertions see whatever state the
        // synchronous emissions left behind.
        return viewModel.diffuserSetupState.value
    }

    @After
    fun stop() = stopKoin()

    @Test
    fun aNewPura3IsOfferedWhenAPura4IsWanted() {
        // A new PURA_3 diffuser reported in the other-models list; its MAC is the only one the
        // offer should carry.
        val pura3 = ScannedBleDevice("Pura-3C3C", -60, "0A0B0C0D3C3C", DiffuserModel.PURA_3, 1)
        val state = searchFinding(listOf(pura3))
        assertTrue(state is HomeDiffuserConnectionUiState.DiffusersFound)
        state as HomeDiffuserConnectionUiState.DiffusersFound
        assertEquals(DiffuserModel.PURA_3, state.diffuserModel)
        // Exactly one diffuser is offered, and it is the scanned one, matched by BLE MAC address.
        assertEquals(listOf("0A0B0C0D3C3C"), state.diffusers.map { it.deviceBleMacAddress })
    }

    @Test
    fun aDiffuserOfAnotherFamilyIsNotOffered() {
        // A PURA_PLUS is not a sibling of PURA_4, so the state must stay Searching instead of
        // DiffusersFound.
        val plus = ScannedBleDevice("Pura-5E5E", -60, "0A0B0C0D5E5E", DiffuserModel.PURA_PLUS, 3)
        assertEquals(HomeDiffuserConnectionUiState.Searching, searchFinding(listOf(plus)))
    }

    /**
     * With the default answer, any call fails and names the method, so an unexpected call breaks
     * the test loudly. A null argument array, which the proxy passes for no-argument methods,
     * becomes an empty one.
     */
    private inline fun <reified T> proxy(crossinline answer: (String, Array<Any?>) -> Any? = { m, _ -> error("not used in this test: $m") }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, a -> answer(m.name, a ?: emptyArray()) } as T
}
