/*
 * Drives a bay's quick actions on the diffuser list: a long press on the lavender bay opens them,
 * the one-hour button is clicked, and the list view model must then show a one-hour timer on the
 * first bay. The conflict test first creates a schedule that runs now, so the click brings up the
 * conflict sheet, and the timer starts only after its button is clicked. Both classes share the
 * base class's runner, screen size and teardown.
 */
package com.daldevio.android.diffuserlist.quickactions

import android.app.Activity
import androidx.compose.ui.semantics.SemanticsActions
import com.daldevio.android.ComposeScreen
import com.daldevio.android.core.MainActivity
import com.daldevio.android.R
import com.daldevio.android.StartRunner
import com.daldevio.android.diffuserlist.DiffuserListViewModel
import com.daldevio.android.diffuserlist.bay
import com.daldevio.android.diffuserlist.createScheduleRunningNow
import com.daldevio.android.diffuserlist.homeDiffuser
import com.daldevio.android.diffuserlist.openDiffusersTab
import com.daldevio.android.diffuserlist.waitFor
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.datasources.entity.diffuser.ScheduleController
import com.daldevio.datasources.entity.diffuser.TimerController
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.usersession.UserSessionScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import standin.server.StandInServer
import standin.click
import standin.idle
import standin.launchSignedInMain
import standin.texts
import standin.waitFor
import com.daldevio.devicecontrol.R as ControlR

/** The user's long press on the list item's first bay (its lavender): the list shows that bay's quick actions over it. */
private fun MainActivity.openQuickActions() {
    // bay() returns the ancestor node that holds OnLongClick, so the action is there, and invoking
    // it does what a long press does.
    bay("Lavender Fields").config[SemanticsActions.OnLongClick].action!!.invoke()
    waitFor(oneHour())
}

/**
 * The label is the plural for quantity 1, formatted with 1, so the waits and the click all use the
 * same localized text.
 */
private fun Activity.oneHour() = resources.getQuantityString(R.plurals.quick_action_hours_button, 1, 1)

private fun assertOneHourTimerOnTheFirstBay(main: MainActivity, list: DiffuserListViewModel, mac: String) {
    // The one-hour label leaving the screen shows that the quick actions have closed; idling lets
    // the main looper run the change.
    waitFor("the quick actions closed") { main.idle(); main.oneHour() !in main.texts() }
    waitFor("the timer running") { list.homeDiffuser(mac)?.activeController is TimerController }
    assertEquals(DiffuserBayType.FIRST_BAY, list.homeDiffuser(mac)!!.activeController.bayType)
    // The timer's end minus its start is 3600, one hour counted in seconds.
    assertEquals(3600L, list.homeDiffuser(mac)!!.timer!!.let { it.endTime - it.startTime })
}

/**
 * A long-pressed bay's quick actions on the diffuser list, from the app's start (one start a JVM, so a class a test): a one-hour
 * timer runs that bay on the diffuser and closes them; over a running schedule the timer is first refused and the conflict sheet
 * asks before starting it.
 */
@RunWith(StartRunner::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class BayQuickActionsJobs {

    @After
    fun stop() {
        // The observer is stopped only while the session scope is open, so teardown does not go
        // through getOrCreateScope after the session has closed.
        if (!UserSessionScope.isClosed()) UserSessionScope.getOrCreateScope().get<DeviceStateRepository>().stopDataObserver()
        stopKoin()
    }
}

class BayQuickActionsJobTest : BayQuickActionsJobs() {

    @Test
    fun aOneHourTimerRunsTheBayAndClosesTheQuickActions() {
        val (main, mac) = launchSignedInMain("quick")
        val list = openDiffusersTab(mac)
        main.openQuickActions()
        main.click(main.oneHour())
        assertOneHourTimerOnTheFirstBay(main, list, mac)
    }
}

class BayQuickActionsConflictJobTest : BayQuickActionsJobs() {

    @Test
    fun overARunningScheduleTheTimerIsStartedOnlyOnceTheConflictSheetIsConfirmed() {
        val (main, mac) = launchSignedInMain("quick-conflict")
        val list = openDiffusersTab(mac)
        // The schedule is created only once the device-state feed is open, so the list hears about
        // it through the feed.
        waitFor("the device-state feed") { StandInServer.isFeedOpen(ComposeScreen.signedInEmail()) }
        createScheduleRunningNow(mac)
        waitFor("the schedule running") { list.homeDiffuser(mac)?.activeController is ScheduleController }

        main.openQuickActions()
        main.click(main.oneHour())
        main.waitFor(main.getString(ControlR.string.timer_with_running_schedule_conflict_sheet_body))
        // Right after the refusal, the schedule is still the active controller, because the timer
        // has not started yet.
        assertTrue(list.homeDiffuser(mac)?.activeController is ScheduleController)

        main.click(main.getString(ControlR.string.timer_with_schedule_conflict_sheet_button))
        assertOneHourTimerOnTheFirstBay(main, list, mac)
    }
}
