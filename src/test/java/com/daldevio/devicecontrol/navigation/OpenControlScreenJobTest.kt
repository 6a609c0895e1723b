package com.daldevio.devicecontrol.navigation

import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.daldevio.android.StartRunner
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.usersession.UserSessionScope
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import standin.signUpAndClaimOfficeDiffuser

/**
 * Opening a claimed home diffuser from the diffuser list: the main graph navigates to the FragranceControlDestination
 * route, and FragranceControlNav's screen (view models from the app's Koin) shows the diffuser from the stand-in back end.
 */
@RunWith(StartRunner::class)
// A phone's screen: on Robolectric's default 470 dp height the controls leave the vial pager no room.
@Config(qualifiers = "w411dp-h891dp")
class OpenControlScreenJobTest {

    @After
    fun stop() {
        if (!UserSessionScope.isClosed()) {
            UserSessionScope.getOrCreateScope().get<DeviceStateRepository>().stopDataObserver()
            UserSessionScope.closeScope()
        }
        stopKoin()
    }

    @Test
    fun theControlScreenShowsTheDiffuser() {
        val mac = signUpAndClaimOfficeDiffuser("control")
        // The claim's first list load may be answered before its finish: the job starts from a new session (as the bay-routing test).
        UserSessionScope.getOrCreateScope().get<DeviceStateRepository>().stopDataObserver()
        UserSessionScope.closeScope()
        // The diffuser list shows it first (its load starts the device-state feed).
        val devices = UserSessionScope.getOrCreateScope().get<DeviceStateRepository>()
        val end = System.currentTimeMillis() + 25_000
        while (devices.getHomeDiffuser(mac).blockingGet().let { it.isEmpty() || it.get().diffuserName.name.value != "Office" }) {
            check(System.currentTimeMillis() < end) { "timed out waiting for the list's diffuser" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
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
    private fun texts(activity: ComponentActivity): List<String> {
        val all = mutableListOf<String>()
        fun walk(n: SemanticsNode) { n.config.getOrNull(SemanticsProperties.Text)?.forEach { all += it.text }; n.children.forEach(::walk) }
        roots(activity.window.decorView).forEach { it.measureAndLayoutForTest(); walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return all
    }

    private fun roots(view: View): List<ViewRootForTest> =
        if (view is ViewRootForTest) listOf(view)
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } }.orEmpty()
}
