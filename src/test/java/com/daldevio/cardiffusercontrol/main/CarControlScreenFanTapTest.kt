package com.daldevio.cardiffusercontrol.main

import android.Manifest
import android.app.Application
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.constraintlayout.compose.ConstraintLayout
import com.daldevio.base.analytics.ScreenEvents.CarDiffuserMainControlScreen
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
import com.daldevio.bleapi.car.utility.BLECarDiffuserConnectionButtonCarStatusType
import com.daldevio.bleapi.car.utility.BLECarDiffuserFanIntensity
import com.daldevio.carbase.BatchedEventLogger
import com.daldevio.carbase.LogCarDiffuserBatchEventUseCase
import com.daldevio.carbase.entities.BatchEvent
import com.daldevio.carbase.entities.DiffuserDetailsData
import com.daldevio.cardiffusercontrol.CarDiffuserController
import com.daldevio.cardiffusercontrol.utility.DiffuserControlMainCarScreenBottomSheetType
import com.daldevio.datasources.entity.diffuser.CarDiffuser as CarDiffuserEntity
import com.daldevio.designsystem.components.bottomsheet.rememberBottomSheetHandler
import com.daldevio.designsystem.theme.PuraTheme
import dev.chrisbanes.haze.HazeState
import java.lang.reflect.Proxy
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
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

/** The car control screen shows the connected car's fragrance, and a tap on its fan intensity button sets the car to the next level (the button steps down: medium -> subtle). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CarControlScreenFanTapTest {

    private val car = CarDiffuser()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun fanIntensityTapReachesTheCar() = runBlocking {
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
        car.intensity = 2

        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val view = ComposeView(activity).apply {
            setContent {
                PuraTheme {
                    ConstraintLayout(modifier = Modifier.fillMaxSize()) {
                        DiffuserControlMainCarScreenContent(
                            onBack = {},
                            onSettingsClicked = {},
                            diffuserDetailsData = DiffuserDetailsData(diffuserName = "My car", fragranceName = "Fig", fragranceCode = "FIG01"),
                            carDiffuserController = controller,
                            carDiffuserMainControlScreen = CarDiffuserMainControlScreen("FIG01", 20),
                            diffuserConnectionState = manager.carDiffuserConnectivityState.value,
                            isNoFragranceDetected = false,
                            onSwapFragrance = {},
                            bottomSheetStateHandler = rememberBottomSheetHandler<DiffuserControlMainCarScreenBottomSheetType>(skipHalfExpanded = true),
                            diffuserFragranceIntensity = BLECarDiffuserFanIntensity.MEDIUM,
                            isConnectedToBLEDevice = controller::isConnectedToBLEDevice,
                            updateFragranceIntensity = controller::updateFragranceIntensity,
                            executeSetFragranceIntensityCommand = controller::executeSetFragranceIntensityCommand,
                            diffuserConnectionButtonCarStatusType = BLECarDiffuserConnectionButtonCarStatusType.CONNECTED,
                            updateDiffuserConnectionButtonCarStatusType = controller::updateDiffuserConnectionButtonCarStatusType,
                            disconnectFromBLEDiffuser = controller::disconnectFromDiffuser,
                            connectToBLEDiffuser = controller::connectToDiffuser,
                            blurState = HazeState(),
                            diffuserControlBannersPriorityList = emptyList(),
                            diffuserModel = DiffuserModel.PURA_CAR_PRO,
                            diffuserBatteryDetailsData = null,
                            onConnectButtonClicked = {},
                            onUpdateNowClicked = {},
                        )
                    }
                }
            }
        }
        activity.setContentView(view)
        ShadowLooper.idleMainLooper()

        val root = (view.findRoot() as ViewRootForTest).semanticsOwner.rootSemanticsNode
        assertTrue(root.find { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "Fig" } == true } != null)
        val fanButton = root.find { node ->
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(app.getString(com.daldevio.base.R.string.cd_car_diffuser_control_fragrance_intensity_button)) == true
        }!!
        assertTrue(controller.isConnectedToBLEDevice())
        fanButton.config[SemanticsActions.OnClick].action!!.invoke()

        withTimeout(5_000) { while (car.intensity != 1) { ShadowLooper.idleMainLooper(); delay(20) } }
        assertEquals(BLECarDiffuserFanIntensity.SUBTLE, controller.diffuserFragranceIntensity.value)
    }

    private fun View.findRoot(): View? =
        if (this is ViewRootForTest) this
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).findRoot() } }

    private fun SemanticsNode.find(match: (SemanticsNode) -> Boolean): SemanticsNode? =
        if (match(this)) this else children.firstNotNullOfOrNull { it.find(match) }
}
