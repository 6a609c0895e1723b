/*
 * Hosts SchedulesMainFragment in a bare FragmentActivity whose SchedulesNavigator methods do
 * nothing. Beforehand it signs up and claims one diffuser through the app's session-scoped
 * repositories. One test stores a schedule first and expects its name in the overview; the other
 * opens with skipScheduleOverview and expects the templates title. Both find their text by polling
 * every Compose root under the activity's decor view until a node matches or 20 seconds pass.
 * @After stops the device-state observer only while the user session scope is open, then stops
 * Koin.
 */
package com.daldevio.scheduling.intuitiveschedules

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import com.daldevio.android.StartRunner
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.utility.EmojiString
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.datasources.repositories.DeviceSchedulesRepository
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.scheduling.R
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity
import com.daldevio.scheduling.intuitiveschedules.setup.toDiffuserSchedule
import com.daldevio.usersession.UserSessionScope
import java.time.LocalTime
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import standin.signUpAndClaimOfficeDiffuser
import unnamed.SchedulesArgs
import unnamed.SchedulesNavigator
import com.daldevio.android.composeRoots

/**
 * The schedules as the app opens them for a diffuser (SchedulesMainFragment): at the overview, which shows the diffuser's
 * schedules from the stand-in server, or, the overview skipped (schedules creation), at the templates, whose graph takes
 * no route argument.
 */
@RunWith(StartRunner::class)
class SchedulesMainFragmentTest {

    /**
     * Robolectric builds this activity; its navigator callbacks are empty, so leaving the
     * schedules does nothing during the tests.
     */
    class Host : FragmentActivity(), SchedulesNavigator {
        override fun openSchedules(diffuserId: String, skipSchedulesOverview: Boolean) {}
        override fun closeSchedules() {}
        override fun finishOnboardingSchedules() {}
    }

    /**
     * Read on each use, so it always gives the current test's Application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    // The Application started the app's Koin and the stand-in server; each test's Application starts Koin anew.
    @After
    fun stop() {
        // Checked first so that a closed session is not opened again just to stop its observer.
        if (!UserSessionScope.isClosed()) UserSessionScope.getOrCreateScope().get<DeviceStateRepository>().stopDataObserver()
        stopKoin()
    }

    /**
     * Resolves T from the user session scope, creating that scope if needed.
     */
    private inline fun <reified T : Any> session(): T = UserSessionScope.getOrCreateScope().get()

    /** Signs up and in, then claims a wall diffuser and waits until the app lists it. */
    private fun signInWithOneDiffuser(): String = signUpAndClaimOfficeDiffuser("schedules").also { mac ->
        assertEquals(listOf(mac), session<DeviceStateRepository>().getDiffusers().timeout(20, TimeUnit.SECONDS).blockingGet().map { it.diffuserId })
    }

    /**
     * setup() takes the activity through create, start and resume. commitNow adds the fragment to
     * the content view synchronously, so it is attached before open returns.
     */
    private fun open(args: SchedulesArgs): FragmentActivity {
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, SchedulesMainFragment.newInstance(args))
            .commitNow()
        return activity
    }

    @Test
    fun theOverviewShowsTheDiffusersSchedules() {
        // The schedule is stored before the fragment opens, so the overview's first load already
        // includes it.
        val mac = signInWithOneDiffuser()
        // Days 0 to 6 cover every day of the week.
        val everyDay = ScheduleSetupEntity(
            scheduleId = null, name = EmojiString("Morning"), days = (0..6).toList(), startTime = LocalTime.of(8, 0), endTime = LocalTime.of(10, 0),
            intensity = FragranceIntensity.MEDIUM, lightSettings = DiffuserLightSettings.DEFAULT_LIGHT_SETTINGS, bayType = DiffuserBayType.FIRST_BAY,
        )
        runBlocking { session<DeviceSchedulesRepository>().createScheduleV3(mac, everyDay.toDiffuserSchedule()) }

        // Opened without skipScheduleOverview, so the fragment starts at the overview.
        val activity = open(SchedulesArgs(mac, DiffuserBayType.NONE))

        // waitFor returns null after its deadline, which fails this assertion with its message.
        assertNotNull("the schedule in the overview", waitFor(activity) { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "Morning" } == true
        })
    }

    @Test
    fun schedulesCreationStartsAtTheTemplates() {
        val mac = signInWithOneDiffuser()

        // skipScheduleOverview sends the fragment straight to the templates.
        val activity = open(SchedulesArgs(mac, DiffuserBayType.FIRST_BAY, skipScheduleOverview = true))

        // The title comes from the scheduling module's resources, the same ones the screen uses.
        val title = app.getString(R.string.schedules_templates_title)
        assertNotNull("the templates screen", waitFor(activity) { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == title } == true
        })
    }

    /**
     * Each round runs 20 ms of the main looper, then measures and lays out every Compose root so
     * that the semantics reflect the latest state, and returns the first matching node.
     * mergingEnabled is false, so texts are matched on the nodes that hold them. The 10 ms sleep
     * gives background work time between rounds, and null is returned once the deadline passes.
     */
    private fun waitFor(activity: FragmentActivity, match: (SemanticsNode) -> Boolean): SemanticsNode? {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            activity.window.decorView.composeRoots().forEach { root ->
                root.measureAndLayoutForTest()
                root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false).firstOrNull(match)?.let { return it }
            }
            Thread.sleep(10)
        }
        return null
    }
}
