/*
 * Builds the network-selection view model against fakes made with java.lang.reflect.Proxy and
 * checks its uiState and the analytics events it logs. networkStep registers every dependency in a
 * fresh Koin context and then constructs the view model, so each test calls it once and tearDown's
 * stopKoin clears the context afterwards. The analytics fake appends to the shared events list,
 * which the first test searches. The second test hosts the real screen composable over the same
 * view model, drives it through tap calls and the semantics tree, and captures what
 * onContinueClick receives.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.common

import android.app.Application
import android.view.ViewGroup
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.text.AnnotatedString
import com.daldevio.android.ComposeScreen
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.featureflags.LaunchDarkly
import com.daldevio.base.rx.RxSchedulerProvider
import com.daldevio.base.utility.DefaultDispatcherProvider
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.DispatcherProvider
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
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.selectnetwork.common.refresh.SelectWiFiNetworkScreenRefresh
import com.daldevio.homeonboarding.R
import com.daldevio.baseui.viewmodel.SimpleAnalyticsViewModel
import org.koin.core.module.dsl.viewModel
import io.reactivex.Observable
import kotlinx.coroutines.flow.emptyFlow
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
 * choosing a secured one asks for its password; the choice is reported to analytics. A network the list lacks can be
 * entered by hand (set-up tips -> enter Wi-Fi manually), and the step goes on with that name and password.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SelectWifiNetworkJobTest {

    /**
     * Runs after every test so the next test's networkStep can call startKoin on an empty global
     * context.
     */
    @After
    fun tearDown() = stopKoin()

    /**
     * The Robolectric application, used for Preferences, the view model and resolving string
     * resources for taps.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Filled by the analytics fake's logEvent answer. A copy-on-write list lets a logging call add
     * an event while the test iterates it in events.any.
     */
    private val events = CopyOnWriteArrayList<AnalyticsEvent>()
    /**
     * A single flow instance is given to both the view model and LocalHomeSetupFlow, so the screen
     * and its view model see the same flow.
     */
    private val flow = HomeSetupFlow.Onboarding(DiffuserModel.PURA_4)

    /** The network step's view model, as the step creates it. */
    private fun networkStep(): SelectWiFiNetworkViewModel {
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
        // Must run before the view model is constructed below, because the dependencies it needs
        // are resolved from this context.
        startKoin {
            modules(module {
                // The trampoline scheduler runs each task on the calling thread. Rx work on the
                // fakes therefore finishes synchronously, and the first test can read uiState as
                // soon as networkStep returns.
                single<RxSchedulerProvider> {
                    object : RxSchedulerProvider {
                        override fun io() = Schedulers.trampoline()
                        override fun main() = Schedulers.trampoline()
                        override fun computation() = Schedulers.trampoline()
                    }
                }
                // Registers the same diffuser fake for every lookup. The scan answers with Cafe at
                // -80 and then Home at -40.
                single { diffuser }
                // Only getConnectionState gets an answer (BleState.READY). Every other method
                // returns null.
                single { fake<BleManager> { name, _ -> if (name == "getConnectionState") BleState.READY else null } }
                single { Preferences(app) }
                // The ';' ends the if, so this answer returns null for every method. Only logEvent
                // also records its first argument, cast to AnalyticsEvent.
                single { fake<AnalyticsRepository> { name, args -> if (name == "logEvent") events += args!![0] as AnalyticsEvent; null } }
                viewModel { SimpleAnalyticsViewModel(app) }
                single<DispatcherProvider> { DefaultDispatcherProvider() }
                // Feature flags at their defaults (the screen reads them).
                single { fake<LaunchDarkly> { name, args -> if (name.endsWith("Variation")) args!![1] else if (name == "observeFeatureFlag") emptyFlow<Any>() else null } }
            })
        }
        // The address strings and the two versions are fixed inputs with no meaning checked by
        // either test.
        return SelectWiFiNetworkViewModel(app, "A0:B1:C2:D3:E4:F7", "A0B1C2D3E4F5", DiffuserVersion(6, 1, 0), DiffuserVersion(4, 0), flow)
    }

    @Test
    fun networksAreListedStrongestFirstAndASecuredOneAsksForItsPassword() {
        val viewModel = networkStep()
        // The cast throws ClassCastException, failing the test, if the state is anything other
        // than WifiList.
        val list = viewModel.uiState.value as SelectWiFiNetworkUiState.WifiList
        // The fake reported Cafe (-80) before Home (-40). Getting Home first shows the view model
        // re-sorted the list, with -40 ranking above -80.
        assertEquals(listOf("Home", "Cafe"), list.wifiAccessPoints.map { it.ssid })

        // The first entry is Home, whose third constructor argument is true. That is why the
        // expected next state is PasswordInput for it.
        viewModel.onNetworkSelected(list.wifiAccessPoints.first())
        assertEquals("Home", (viewModel.uiState.value as SelectWiFiNetworkUiState.PasswordInput).selectedNetwork.ssid)
        // Matches by simple class name, so the test never has to build the expected event itself.
        assertTrue(events.any { it.javaClass.simpleName == "WifiNetworkSelected" })
    }

    @Test
    fun aNetworkEnteredByHandGoesOnWithItsNameAndPassword() {
        // Created before the screen is hosted, so Koin is already started when the composable
        // first runs.
        val viewModel = networkStep()
        var chosen: WifiAccessPoint? = null
        // The continue callback stores the network it is given in chosen and ignores its second
        // argument. The final assertion reads that value.
        val screen = ComposeScreen.host {
            CompositionLocalProvider(LocalHomeSetupFlow provides flow) {
                SelectWiFiNetworkScreenRefresh(onContinueClick = { network, _ -> chosen = network }, onBackClick = {}, onLeaveOnboardingClick = {}, viewModel = viewModel)
            }
        }
        // "I don't see my network" opens the set-up tips, whose button opens the manual entry sheet.
        ComposeScreen.tap(screen, app.getString(R.string.i_do_not_see_my_network_btn_text))
        // This tap works only after the previous tap has opened the set-up tips, because the
        // button sits on that sheet.
        ComposeScreen.tap(screen, app.getString(R.string.wifi_setup_tips_enter_wifi_manually))
        // Walks from the content view to the first child's first child and casts it to
        // ViewRootForTest to reach its semanticsOwner. Any other view nesting makes the cast
        // throw.
        val root = (screen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0) as ViewRootForTest
        // The unmerged tree keeps each editable field as its own node, and nodes carrying SetText
        // are the text fields.
        val fields = root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false).filter { SemanticsActions.SetText in it.config }
        // zip pairs fields with texts in tree order: the first field receives "Attic" and the
        // second "attic-pass-1". Any further fields are left untouched.
        fields.zip(listOf("Attic", "attic-pass-1")) { field, text -> field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text)) }
        // Lets the screen process the text changes before the continue tap reads them.
        ComposeScreen.settle()
        ComposeScreen.tap(screen, app.getString(R.string.cd_continue_btn))
        // Compares the three values as one list, so a failure shows the name, password and secured
        // flag together.
        assertEquals(listOf("Attic", "attic-pass-1", true), listOf(chosen?.ssid, chosen?.password, chosen?.isSecured))
    }

    /**
     * Every interface call is routed to answer with the method name and arguments. Arguments are
     * null for no-argument methods, and whatever answer returns, null included, is handed back to
     * the caller.
     */
    private inline fun <reified T> fake(crossinline answer: (String, Array<Any?>?) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args -> answer(m.name, args) } as T
}
