package com.daldevio.homeonboarding.homesetup.selectnetwork.common

import android.app.Application
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.rx.RxSchedulerProvider
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.Preferences
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.bluetoothapi.blemanager.BleManager
import com.daldevio.bluetoothapi.common.entity.BleState
import com.daldevio.homeonboarding.common.DeviceOnboardingController
import com.daldevio.homeonboarding.common.WifiAccessPoint
import com.daldevio.homeonboarding.common.usecase.ConnectionCheckUseCase
import com.daldevio.homeonboarding.common.usecase.ScanWifiApsViaBleUseCase
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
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

/**
 * Choosing the Wi-Fi network: the networks the diffuser reports are listed strongest first, and
 * choosing a secured one asks for its password; the choice is reported to analytics.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SelectWifiNetworkJobTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun networksAreListedStrongestFirstAndASecuredOneAsksForItsPassword() {
        val app = RuntimeEnvironment.getApplication()
        val events = CopyOnWriteArrayList<AnalyticsEvent>()
        // The diffuser sees two networks; Bluetooth and the phone's network are fine.
        val diffuser = fake<DeviceOnboardingController> { name, _ ->
            when (name) {
                "checkConnection" -> Observable.just<UseCaseEvent<ConnectionCheckUseCase.ConnectionCheckResponse>>(
                    Value(ConnectionCheckUseCase.ConnectionCheckResponse())
                )
                "scanWifiApsViaDevice" -> Observable.just<UseCaseEvent<ScanWifiApsViaBleUseCase.WifiScanResponse>>(
                    Value(ScanWifiApsViaBleUseCase.WifiScanResponse(listOf(WifiAccessPoint("Cafe", null, false, -80), WifiAccessPoint("Home", null, true, -40))))
                )
                else -> null
            }
        }
        startKoin {
            modules(module {
                single<RxSchedulerProvider> {
                    object : RxSchedulerProvider {
                        override fun io() = Schedulers.trampoline()
                        override fun main() = Schedulers.trampoline()
                        override fun computation() = Schedulers.trampoline()
                    }
                }
                single { diffuser }
                single { fake<BleManager> { name, _ -> if (name == "getConnectionState") BleState.READY else null } }
                single { Preferences(app) }
                single { fake<AnalyticsRepository> { name, args -> if (name == "logEvent") events += args!![0] as AnalyticsEvent; null } }
            })
        }

        val viewModel = SelectWiFiNetworkViewModel(
            app, "A0:B1:C2:D3:E4:F7", "A0B1C2D3E4F5", DiffuserVersion(6, 1, 0), DiffuserVersion(4, 0),
            HomeSetupFlow.Onboarding(DiffuserModel.PURA_4),
        )
        val list = viewModel.uiState.value as SelectWiFiNetworkUiState.WifiList
        assertEquals(listOf("Home", "Cafe"), list.wifiAccessPoints.map { it.ssid })

        viewModel.onNetworkSelected(list.wifiAccessPoints.first())
        assertEquals("Home", (viewModel.uiState.value as SelectWiFiNetworkUiState.PasswordInput).selectedNetwork.ssid)
        assertTrue(events.any { it.javaClass.simpleName == "WifiNetworkSelected" })
    }

    private inline fun <reified T> fake(crossinline answer: (String, Array<Any?>?) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args -> answer(m.name, args) } as T
}
