/*
 * Renders the car pairing step in a bare ComponentActivity with only the Koin bindings it needs,
 * puts zero or one CarDiffuser in Bluetooth reach through BleRadio, and taps Continue through the
 * semantics tree. Each test then pumps the main looper until a callback fires: a link carrying the
 * car's address, or the not-found callback. tapContinue keeps the order: permissions and radio,
 * then Koin, the view model, the recomposer, the view, layout, and last the button search.
 */
package unnamed

import android.Manifest
import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Recomposer
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.featureflags.LaunchDarkly
import com.daldevio.base.utility.DefaultDispatcherProvider
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.DispatcherProvider
import com.daldevio.bleapi.base.BLEDeviceDataProcessor
import com.daldevio.bleapi.base.BLEDeviceDataProcessorImpl
import com.daldevio.bleapi.base.BLEDeviceManagerImpl
import com.daldevio.bleapi.base.cbor.CBORHelper
import com.daldevio.bleapi.base.cbor.CBORHelperImpl
import com.daldevio.bleapi.car.BLECarDiffuserManager
import com.daldevio.bleapi.car.BLECarDiffuserManagerImpl
import com.daldevio.cardiffuseronboarding.CarSetupFlow
import com.daldevio.cardiffuseronboarding.CarSetupFlowLocal
import com.daldevio.cardiffuseronboarding.DiffuserOnboardingCarViewModel
import com.daldevio.designsystem.theme.PuraTheme
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.bledevice.BleRadio
import standin.bledevice.CarDiffuser
import com.daldevio.android.find
import com.daldevio.android.findRoot

/** The car onboarding's first step: Continue scans, finds the stand-in Car Pro, connects to it and hands its MAC address on to the update check; with no car in reach it says none was found. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CarPairingStepTest {

    private val car = CarDiffuser()

    /**
     * Each test starts its own Koin in tapContinue; stopping it here lets the next startKoin
     * succeed instead of failing as already started.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun continueFindsTheCarAndHandsItsAddressOn() = runBlocking {
        var linkedAddress: String? = null
        tapContinue(inReach = listOf(car), onDiffuserLinked = { linkedAddress = it.diffuserMACAddress }, onNoDiffuserFound = {})

        // The link arrives through Bluetooth callbacks; idling the looper and yielding with delay
        // lets main-thread and coroutine work advance, and withTimeout turns a hang into a failure
        // after 10 seconds.
        withTimeout(10_000) { while (linkedAddress == null) { ShadowLooper.idleMainLooper(); delay(20) } }
        assertEquals(car.address, linkedAddress)
    }

    @Test
    fun withNoCarInReachTheStepSaysNoneWasFound() = runBlocking {
        var noneFound = false
        tapContinue(inReach = emptyList(), onDiffuserLinked = {}, onNoDiffuserFound = { noneFound = true })

        // Given 15 seconds, more than the success case: here the callback can only come once
        // scanning has found nothing.
        withTimeout(15_000) { while (!noneFound) { ShadowLooper.idleMainLooper(); delay(20) } }
    }

    /** Shows the step (as the onboarding host's first destination) with [inReach] advertising, and taps Continue. */
    private fun tapContinue(inReach: List<CarDiffuser>, onDiffuserLinked: (DiffuserOnboardingCarViewModel) -> Unit, onNoDiffuserFound: () -> Unit) {
        val app = RuntimeEnvironment.getApplication()
        // Granted up front, as the step scans and connects over Bluetooth.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // Must run before Continue: BleRadio registers scan results and the GATT interceptor on
        // the adapter; with an empty list it only switches the adapter on.
        BleRadio.install(app, *inReach.toTypedArray())
        startKoin {
            modules(module {
                single<DispatcherProvider> { DefaultDispatcherProvider() }
                single<BLEDeviceDataProcessor> { BLEDeviceDataProcessorImpl() }
                single<CBORHelper> { CBORHelperImpl() }
                single<LaunchDarkly> {
                    // Any method ending in Variation returns its second argument, so every flag
                    // reads as its default; observeFeatureFlag gets an empty flow and every other
                    // call null.
                    Proxy.newProxyInstance(LaunchDarkly::class.java.classLoader, arrayOf(LaunchDarkly::class.java)) { _, m, a ->
                        if (m.name.endsWith("Variation")) a[1] else if (m.name == "observeFeatureFlag") emptyFlow<Any>() else null
                    } as LaunchDarkly
                }
                single<AnalyticsRepository> {
                    Proxy.newProxyInstance(AnalyticsRepository::class.java.classLoader, arrayOf(AnalyticsRepository::class.java)) { _, _, _ -> null } as AnalyticsRepository
                }
                // Registered under the diffuserScope qualifier, so only a get from such a scope
                // finds it.
                scope(named("diffuserScope")) { scoped<BLECarDiffuserManager> { BLECarDiffuserManagerImpl(BLEDeviceManagerImpl(app)) } }
            })
        }
        // As the onboarding host's first destination sets it up.
        val viewModel = DiffuserOnboardingCarViewModel(app).apply { diffuserModel = DiffuserModel.PURA_CAR_PRO }

        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The light ring's endless pulse is held still (as Compose's test rule does), so the main looper can go idle.
        val stillPulse = object : InfiniteAnimationPolicy { override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R = awaitCancellation() }
        // The still-pulse policy sits in the recomposer's context, so infinite animations in this
        // composition suspend for ever instead of asking for frames.
        val recomposer = Recomposer(AndroidUiDispatcher.Main + stillPulse)
        // Without this loop, state changes after the first composition would never be recomposed
        // or applied.
        CoroutineScope(AndroidUiDispatcher.Main + stillPulse).launch { recomposer.runRecomposeAndApplyChanges() }
        val view = ComposeView(activity).apply {
            // Parenting to this recomposer instead of the window's default one is what brings in
            // the still-pulse policy.
            setParentCompositionContext(recomposer)
            setContent {
                CompositionLocalProvider(CarSetupFlowLocal provides CarSetupFlow.Onboarding(DiffuserModel.PURA_CAR_PRO)) {
                    PuraTheme {
                        renderPairingModeCarScreen(
                            onExitCarProOnboarding = {},
                            onDiffuserLinked = { onDiffuserLinked(viewModel) },
                            onNoDiffuserFound = onNoDiffuserFound,
                            diffuserSetupViewModel = viewModel,
                        )
                    }
                }
            }
        }
        activity.setContentView(view)
        // Lets the first composition and layout run so the semantics tree holds the Continue
        // button.
        ShadowLooper.idleMainLooper()

        val root = (view.findRoot() as ViewRootForTest).semanticsOwner.rootSemanticsNode
        val continueText = app.getString(com.daldevio.base.R.string.global_continue)
        // A button's label node need not carry the click action, so the search takes a node that
        // has OnClick and holds the localized Continue text somewhere below it.
        val continueButton = root.find { node ->
            node.config.getOrNull(SemanticsActions.OnClick) != null && node.find { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == continueText } == true } != null
        }!!
        // Invoked directly, with no touch events; the tests then wait outside for the step's
        // result.
        continueButton.config[SemanticsActions.OnClick].action!!.invoke()
    }
}
