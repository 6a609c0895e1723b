/*
 * Renders the car control screen content on its own in a ComponentActivity. It is fed by the
 * controller and manager from connectedCarController, with fixed details and a fan intensity of
 * MEDIUM. The test checks that the fragrance name Fig is shown, then finds the fan intensity
 * button by its content description and clicks it through its semantics action. It waits until the
 * car's intensity is 1, after which the controller's intensity state must be SUBTLE. MEDIUM is
 * passed in as the level the button steps down from.
 */
package com.daldevio.cardiffusercontrol.main

import com.daldevio.cardiffusercontrol.connectedCarController
import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.constraintlayout.compose.ConstraintLayout
import com.daldevio.base.analytics.ScreenEvents.CarDiffuserMainControlScreen
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.bleapi.car.utility.BLECarDiffuserConnectionButtonCarStatusType
import com.daldevio.bleapi.car.utility.BLECarDiffuserFanIntensity
import com.daldevio.carbase.entities.DiffuserDetailsData
import com.daldevio.cardiffusercontrol.utility.DiffuserControlMainCarScreenBottomSheetType
import com.daldevio.designsystem.components.bottomsheet.rememberBottomSheetHandler
import com.daldevio.designsystem.theme.PuraTheme
import dev.chrisbanes.haze.HazeState
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.bledevice.CarDiffuser
import com.daldevio.android.find
import com.daldevio.android.findRoot

/** The car control screen shows the connected car's fragrance, and a tap on its fan intensity button sets the car to the next level (the button steps down: medium -> subtle). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CarControlScreenFanTapTest {

    private val car = CarDiffuser()

    /**
     * Stops the Koin context started by connectedCarController, so the next test can start its
     * own.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun fanIntensityTapReachesTheCar() = runBlocking {
        // Used only to read the button's content description string.
        val app = RuntimeEnvironment.getApplication()
        val (controller, manager) = connectedCarController(car)
        // Set after connecting, so the car holds 2 when the tap arrives. The wait below therefore
        // sees it change to 1.
        car.intensity = 2

        // setup() takes the activity through create, start and resume so a content view can be
        // set.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val view = ComposeView(activity).apply {
            setContent {
                PuraTheme {
                    ConstraintLayout(modifier = Modifier.fillMaxSize()) {
                        // The action callbacks are the controller's own methods, so the fan tap
                        // reaches the car through the controller. The navigation, sheet and update
                        // callbacks do nothing. The connection state is read once, at composition,
                        // and is not observed afterwards.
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
        // Runs the first composition so the semantics tree is filled in before the search.
        ShadowLooper.idleMainLooper()

        val root = (view.findRoot() as ViewRootForTest).semanticsOwner.rootSemanticsNode
        // Passes if any node has a text entry exactly equal to Fig.
        assertTrue(root.find { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "Fig" } == true } != null)
        // Uses contains on the description list, so the button may carry other descriptions too.
        // The !! fails the test if no node matches.
        val fanButton = root.find { node ->
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(app.getString(com.daldevio.base.R.string.cd_car_diffuser_control_fragrance_intensity_button)) == true
        }!!
        // Confirms the controller still sees the connection before the tap is sent.
        assertTrue(controller.isConnectedToBLEDevice())
        fanButton.config[SemanticsActions.OnClick].action!!.invoke()

        // The main looper is idled on each pass so the click's main-thread work runs. The wait
        // gives up after 5 seconds.
        withTimeout(5_000) { while (car.intensity != 1) { ShadowLooper.idleMainLooper(); delay(20) } }
        // The controller's state must now hold the level below the MEDIUM that was passed in.
        assertEquals(BLECarDiffuserFanIntensity.SUBTLE, controller.diffuserFragranceIntensity.value)
    }
}
