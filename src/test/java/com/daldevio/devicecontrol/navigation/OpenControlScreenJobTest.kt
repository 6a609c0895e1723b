package com.daldevio.devicecontrol.navigation

import androidx.activity.ComponentActivity
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.daldevio.android.StartRunner
import com.daldevio.android.semantics
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.theme.PuraTheme
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import standin.signUpAndClaimOfficeDiffuserInNewSession
import standin.stopSessionAndKoin

/**
 * Opening a claimed home diffuser from the diffuser list: the main graph navigates to the FragranceControlDestination
 * route, and FragranceControlNav's screen (view models from the app's Koin) shows the diffuser from the stand-in back end.
 */
@RunWith(StartRunner::class)
// A phone's screen: on Robolectric's default 470 dp height the controls leave the vial pager no room.
@Config(qualifiers = "w411dp-h891dp")
class OpenControlScreenJobTest {

    @After
    fun stop() = stopSessionAndKoin()

    @Test
    fun theControlScreenShowsTheDiffuser() {
        // The diffuser list shows it first.
        val mac = signUpAndClaimOfficeDiffuserInNewSession("control")
        val route = FragranceControlDestination.getDestination(
            FragranceControlDestination.FragranceControlDestinationArgs(mac, DiffuserBayType.FIRST_BAY, DiffuserModel.PURA_4)
        )
        // Frames follow the looper's clock, so the screen's endless animations let the looper settle.
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContentView(ComposeView(activity).apply {
            setContent {
                PuraTheme {
                    val navController = rememberNavController()
                    NavHost(navController, startDestination = "list") {
                        composable("list") {}
                        fragranceControl {}
                    }
                    LaunchedEffect(Unit) { navController.navigate(route) }
                }
            }
        })

        val shown = System.currentTimeMillis() + 25_000
        while (!texts(activity).containsAll(listOf("Office", "Lavender Fields"))) {
            check(System.currentTimeMillis() < shown) { "timed out; the screen shows ${texts(activity)}" }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
    }

    /** The texts of the activity's Compose views, laid out first (lazy lists compose their items while measured). */
    private fun texts(activity: ComponentActivity): List<String> =
        activity.window.decorView.semantics(layOut = true).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
}
