package com.daldevio.android.diffuserlist

import com.daldevio.android.ComposeScreen
import com.daldevio.android.StartRunner
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.datasources.entity.diffuser.DefaultController
import com.daldevio.datasources.entity.diffuser.ScheduleController
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.usersession.UserSessionScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import standin.server.StandInServer
import standin.signUpAndClaimOfficeDiffuser

/**
 * Stopping a diffuser from the list while one of its schedules runs: the list asks first (the schedule-active prompt),
 * dismissing the prompt leaves the schedule running, and stopping anyway stops the diffuser on the stand-in server.
 */
@RunWith(StartRunner::class)
class ScheduleActivePromptJobTest {

    @After
    fun stop() {
        if (!UserSessionScope.isClosed()) UserSessionScope.getOrCreateScope().get<DeviceStateRepository>().stopDataObserver()
        stopKoin()
    }

    @Test
    fun stoppingADiffuserWhoseScheduleRunsAsksFirstAndStopsItWhenConfirmed() {
        val mac = signUpAndClaimOfficeDiffuser("prompt")
        val list = openDiffusersTab(mac)
        waitFor("the device-state feed") { StandInServer.isFeedOpen(ComposeScreen.signedInEmail()) }
        createScheduleRunningNow(mac)
        waitFor("the schedule running") { list.homeDiffuser(mac)?.activeController is ScheduleController }
        val running = list.homeDiffuser(mac)!!

        // The status banner's stop (forceUpdate = false) asks first; dismissing the prompt changes nothing.
        list.onStopBay(running, forceUpdate = false)
        assertEquals(running, list.onStoppedDiffuserWithActiveSchedule.value)
        DismissScheduleActivePromptAction(list)()
        assertNull(list.onStoppedDiffuserWithActiveSchedule.value)
        assertTrue(list.homeDiffuser(mac)!!.activeController is ScheduleController)

        // Asked again and confirmed, as the prompt's stop button does: the diffuser stops.
        list.onStopBay(running, forceUpdate = false)
        list.onStopBay(list.onStoppedDiffuserWithActiveSchedule.value!!, forceUpdate = true)
        list.dismissScheduleActivePrompt()
        waitFor("the diffuser stopped") {
            list.homeDiffuser(mac)?.activeController.let { it is DefaultController && it.bayType == DiffuserBayType.NONE }
        }
        waitFor("the banner's progress cleared") { list.uiState.value.items.none { it.showProgress } }
    }
}
