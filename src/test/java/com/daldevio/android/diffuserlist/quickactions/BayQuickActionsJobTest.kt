package com.daldevio.android.diffuserlist.quickactions

import android.app.Activity
import androidx.compose.ui.geometry.Rect
import com.daldevio.android.ComposeScreen
import com.daldevio.android.R
import com.daldevio.android.StartRunner
import com.daldevio.android.diffuserlist.DiffuserListViewModel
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import standin.server.StandInServer
import standin.signUpAndClaimOfficeDiffuser
import com.daldevio.devicecontrol.R as ControlR

/**
 * A long-pressed bay's quick actions on the diffuser list: a one-hour timer runs that bay on the diffuser and closes them;
 * over a running schedule the timer is first refused and the conflict sheet asks before starting it.
 */
@RunWith(StartRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class BayQuickActionsJobTest {

    @After
    fun stop() {
        if (!UserSessionScope.isClosed()) UserSessionScope.getOrCreateScope().get<DeviceStateRepository>().stopDataObserver()
        stopKoin()
    }

    private var closed = false

    /** The first bay's icon long-pressed: the list shows its quick actions over it. */
    private fun openQuickActions(list: DiffuserListViewModel, mac: String): Activity = ComposeScreen.host {
        BayQuickActionsScreen(Rect(48f, 600f, 208f, 760f), DiffuserBayType.FIRST_BAY, list.homeDiffuser(mac)!!, {}, {}, { closed = true })
    }

    private fun Activity.oneHour() = resources.getQuantityString(R.plurals.quick_action_hours_button, 1, 1)

    private fun assertOneHourTimerOnTheFirstBay(list: DiffuserListViewModel, mac: String) {
        waitFor("the quick actions closed") { closed }
        waitFor("the timer running") { list.homeDiffuser(mac)?.activeController is TimerController }
        assertEquals(DiffuserBayType.FIRST_BAY, list.homeDiffuser(mac)!!.activeController.bayType)
        assertEquals(3600L, list.homeDiffuser(mac)!!.timer!!.let { it.endTime - it.startTime })
    }

    @Test
    fun aOneHourTimerRunsTheBayAndClosesTheQuickActions() {
        val mac = signUpAndClaimOfficeDiffuser("quick")
        val list = openDiffusersTab(mac)
        val screen = openQuickActions(list, mac)
        ComposeScreen.tap(screen, screen.oneHour())
        assertOneHourTimerOnTheFirstBay(list, mac)
    }

    @Test
    fun overARunningScheduleTheTimerIsStartedOnlyOnceTheConflictSheetIsConfirmed() {
        val mac = signUpAndClaimOfficeDiffuser("quick-conflict")
        val list = openDiffusersTab(mac)
        waitFor("the device-state feed") { StandInServer.isFeedOpen(ComposeScreen.signedInEmail()) }
        createScheduleRunningNow(mac)
        waitFor("the schedule running") { list.homeDiffuser(mac)?.activeController is ScheduleController }

        val screen = openQuickActions(list, mac)
        ComposeScreen.tap(screen, screen.oneHour())
        val body = screen.getString(ControlR.string.timer_with_running_schedule_conflict_sheet_body)
        waitFor("the running-schedule conflict sheet") { body in ComposeScreen.texts(screen) }
        assertFalse(closed)
        assertTrue(list.homeDiffuser(mac)?.activeController is ScheduleController)

        ComposeScreen.tap(screen, screen.getString(ControlR.string.timer_with_schedule_conflict_sheet_button))
        assertOneHourTimerOnTheFirstBay(list, mac)
    }
}
