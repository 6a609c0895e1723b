package com.daldevio.cardiffusercontrol.diffusersettings

import android.Manifest
import android.app.Application
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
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
import com.daldevio.bleapi.base.entities.BLEDeviceAddress
import com.daldevio.bleapi.car.BLECarDiffuserManager
import com.daldevio.bleapi.car.BLECarDiffuserManagerImpl
import com.daldevio.carbase.BatchedEventLogger
import com.daldevio.carbase.LogCarDiffuserBatchEventUseCase
import com.daldevio.carbase.entities.BatchEvent
import com.daldevio.cardiffusercontrol.CarDiffuserController
import com.daldevio.datasources.entity.diffuser.CarDiffuser as CarDiffuserEntity
import com.daldevio.designsystem.theme.PuraTheme
import java.lang.reflect.Proxy
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertTrue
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

/** The motion detection screen: turning automatic mode on sets the connected car's running mode (auto is 0) over Bluetooth. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CarMotionDetectionTest {

    private val car = CarDiffuser().apply { runningMode = 1 } // manual: the screen opens with automatic mode off

    @After
    fun tearDown() = stopKoin()

    @Test
    fun automaticModeSwitchReachesTheCar() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        BleRadio.install(app, car)
        lateinit var manager: BLECarDiffuserManager
        startKoin {
            modules(module {
                single<DispatcherProvider> { DefaultDispatcherProvider() }
                single<BLEDeviceDataProcessor> { BLEDeviceDataProcessorImpl() }
                single<CBORHelper> { CBORHelperImpl() }
                single<LaunchDarkly> {
                    Proxy.newProxyInstance(LaunchDarkly::class.java.classLoader, arrayOf(LaunchDarkly::class.java)) { _, m, a ->
                        if (m.name.endsWith("Variation")) a[1] else if (m.name == "observeFeatureFlag") emptyFlow<Any>() else null
                    } as LaunchDarkly
                }
                single<AnalyticsRepository> {
                    Proxy.newProxyInstance(AnalyticsRepository::class.java.classLoader, arrayOf(AnalyticsRepository::class.java)) { _, _, _ -> null } as AnalyticsRepository
                }
                scope(named("diffuserScope")) { scoped<BLECarDiffuserManager> { manager } }
                factory { LogCarDiffuserBatchEventUseCase(object : BatchedEventLogger {
                    override suspend fun log(event: BatchEvent, deviceId: String): CarDiffuserEntity? = null
                }) }
            })
        }
        manager = BLECarDiffuserManagerImpl(BLEDeviceManagerImpl(app))
        assertTrue(manager.connect(BLEDeviceAddress.from(car.address)!!, 5_000))
        val controller = CarDiffuserController(app, car.address.replace(":", ""))
        controller.diffuserMACAddress = car.address
        controller.diffuserModel = DiffuserModel.PURA_CAR_PRO

        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val view = ComposeView(activity).apply {
            setContent { PuraTheme { DiffuserMotionDetectionSettingsScreen(onBackButtonClicked = {}, carDiffuserController = controller) } }
        }
        activity.setContentView(view)
        ShadowLooper.idleMainLooper()

        val root = (view.findRoot() as ViewRootForTest).semanticsOwner.rootSemanticsNode
        val switch = root.find { it.config.getOrNull(SemanticsProperties.ToggleableState) == ToggleableState.Off }!!
        switch.config[SemanticsActions.OnClick].action!!.invoke()

        withTimeout(5_000) { while (car.runningMode != 0) { ShadowLooper.idleMainLooper(); delay(20) } }
        assertTrue(controller.diffuserRunningModeMode.value)
    }

    private fun View.findRoot(): View? =
        if (this is ViewRootForTest) this
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).findRoot() } }

    private fun SemanticsNode.find(match: (SemanticsNode) -> Boolean): SemanticsNode? =
        if (match(this)) this else children.firstNotNullOfOrNull { it.find(match) }
}
