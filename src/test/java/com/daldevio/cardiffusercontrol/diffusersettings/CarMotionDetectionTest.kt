/*
 * Hosts the motion detection screen in a plain ComponentActivity, wired to the controller from
 * connectedCarController. It finds the automatic mode switch in the semantics tree and clicks it
 * through its OnClick semantics action instead of a touch. After the click, the test idles the
 * main looper until the car reports running mode 0. It then checks that the controller's running
 * mode flag is true.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import com.daldevio.cardiffusercontrol.connectedCarController
import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import com.daldevio.designsystem.theme.PuraTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.bledevice.CarDiffuser
import com.daldevio.android.find
import com.daldevio.android.findRoot

/** The motion detection screen: turning automatic mode on sets the connected car's running mode (auto is 0) over Bluetooth. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CarMotionDetectionTest {

    private val car = CarDiffuser().apply { runningMode = 1 } // manual: the screen opens with automatic mode off

    @After
    fun tearDown() = stopKoin()

    @Test
    fun automaticModeSwitchReachesTheCar() = runBlocking {
        val (controller, manager) = connectedCarController(car)

        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val view = ComposeView(activity).apply {
            setContent { PuraTheme { DiffuserMotionDetectionSettingsScreen(onBackButtonClicked = {}, carDiffuserController = controller) } }
        }
        activity.setContentView(view)
        // Runs the pending composition so the semantics tree exists before it is read.
        ShadowLooper.idleMainLooper()

        val root = (view.findRoot() as ViewRootForTest).semanticsOwner.rootSemanticsNode
        // Takes the first node whose toggle state is Off as the switch. The !! fails the test if
        // no node is off.
        val switch = root.find { it.config.getOrNull(SemanticsProperties.ToggleableState) == ToggleableState.Off }!!
        // The click action is nullable, hence the !!. It is called directly, with no pointer input
        // involved.
        switch.config[SemanticsActions.OnClick].action!!.invoke()

        // The looper is idled on each pass so the main-thread work started by the click can run.
        // The wait gives up after 5 seconds.
        withTimeout(5_000) { while (car.runningMode != 0) { ShadowLooper.idleMainLooper(); delay(20) } }
        // The flag is true once the car is in mode 0.
        assertTrue(controller.diffuserRunningModeMode.value)
    }
}
