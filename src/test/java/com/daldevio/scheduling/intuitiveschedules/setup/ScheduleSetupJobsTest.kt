/*
 * Drives the set-up, overview and calendar view models and the delete-all use case directly
 * against the app's session-scoped repositories. signInWithOneDiffuser leaves one claimed diffuser
 * with a fragrance and an open device-state feed. schedules() reads what DeviceStateRepository
 * holds, which changes only when the feed delivers, so each check polls with waitFor; waitFor
 * idles the main looper between tries. Set-up view models come from openSetup, which waits for
 * ContentState, and save() waits for a settled answer. The last test hosts the time picker under
 * two locales and clock settings and restores the default locale in finally.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.daldevio.android.ComposeScreen
import com.daldevio.android.StartRunner
import com.daldevio.android.semantics
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.utility.EmojiString
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.datasources.entity.diffuser.DiffuserSchedule
import com.daldevio.datasources.repositories.DeviceSchedulesRepository
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.scheduling.R
import com.daldevio.scheduling.common.usecase.DeleteAllSchedulesUseCase
import com.daldevio.scheduling.intuitiveschedules.overview.OverviewScheduleUpdate
import com.daldevio.scheduling.intuitiveschedulesversion2.overview.calandarview.SchedulesCalendarViewModel
import unnamed.ContentState
import unnamed.SchedulesOverviewViewModel
import com.daldevio.usersession.UserSessionScope
import java.time.LocalTime
import java.util.Locale
import java.util.concurrent.TimeUnit
import com.daldevio.base.utility.Value
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import standin.server.Feed
import standin.server.State
import standin.signUpAndClaimOfficeDiffuser

/**
 * The schedule set-up screen's jobs from the app's start against the stand-in server: a created schedule is listed, an
 * edit that overlaps another schedule
 * is refused and shown as conflicts, an over-midnight edit is saved, and a deleted schedule is gone from the diffuser;
 * the overview lists a schedule and pauses it; a block moved in the calendar is saved; delete-all empties the diffuser.
 */
@RunWith(StartRunner::class)
class ScheduleSetupJobsTest {

    // The Application started the app's Koin and the stand-in server; each test's Application starts Koin anew.
    @After
    fun stop() {
        // The same guard as in the other session tests: a closed session is not reopened here.
        if (!UserSessionScope.isClosed()) UserSessionScope.getOrCreateScope().get<DeviceStateRepository>().stopDataObserver()
        stopKoin()
    }

    private inline fun <reified T : Any> session(): T = UserSessionScope.getOrCreateScope().get()

    /**
     * Signs up and in, claims a wall diffuser and waits until the app lists it with its fragrance. The list is loaded
     * anew, as on the app's next start: the set-up's last step may be told before the device-state feed is open.
     */
    private fun signInWithOneDiffuser(): String = signUpAndClaimOfficeDiffuser("schedules").also { mac ->
        val state = session<DeviceStateRepository>().apply { clearData() }
        // The timeout makes a stalled fetch fail within 20 seconds instead of blocking the test.
        waitFor("the diffuser with its fragrance") {
            state.getHomeDiffusers().timeout(20, TimeUnit.SECONDS).blockingGet().any { it.diffuserId == mac && it.bays.values.any { bay -> bay.fragrance != null } }
        }
        // State.owners maps the diffuser to its owner's uid. Schedule changes reach schedules()
        // only through this feed, so it must be open before any test acts.
        waitFor("the device-state feed") { Feed.isOpen(State.owners.getValue(mac)) }
    }

    /**
     * Days 1 and 3 are fixed; a null id makes the entity a new schedule, and passing the server's
     * id makes it an edit.
     */
    private fun entity(name: String, start: LocalTime, end: LocalTime, id: String? = null) = ScheduleSetupEntity(
        scheduleId = id, name = EmojiString(name), days = listOf(1, 3), startTime = start, endTime = end,
        intensity = FragranceIntensity.MEDIUM, lightSettings = DiffuserLightSettings.DEFAULT_LIGHT_SETTINGS,
        bayType = DiffuserBayType.FIRST_BAY,
    )

    /**
     * Checks done() first, so it returns at once if the condition already holds. Otherwise it
     * throws IllegalStateException naming what it waited for once 20 seconds pass, and it idles
     * the main looper and sleeps 50 ms between tries.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
    }

    /** The diffuser's schedules as the app holds them (from the device-state feed). */
    private fun schedules(mac: String): Collection<DiffuserSchedule> =
        session<DeviceStateRepository>().getHomeDiffuser(mac).blockingGet().get().scheduling.schedules.values.filterNotNull()

    /**
     * The wait message includes the current state, so a timeout shows where the screen stopped.
     */
    private fun openSetup(mac: String, entity: ScheduleSetupEntity) =
        ISScheduleSetupViewModel(RuntimeEnvironment.getApplication(), mac, entity).also { viewModel ->
            waitFor("set-up content, now ${viewModel.uiState.value}") { viewModel.uiState.value is ScheduleSetupUiState.ContentState }
        }

    /** Saves what the screen shows, as its save button does, and waits for the screen's answer. */
    private fun save(viewModel: ISScheduleSetupViewModel, entity: ScheduleSetupEntity) {
        // The state before the save is kept so that a ContentState counts as the answer only when
        // it has changed and is no longer loading; a refused edit ends that way, with its
        // conflicts set.
        val before = viewModel.uiState.value
        // The analytics flow and the no-op callback do not affect the result checked here.
        viewModel.saveSchedule(entity, AnalyticsAppFlow.ONBOARDING, { _, _ -> })
        waitFor("save answer") {
            val state = viewModel.uiState.value
            state is ScheduleSetupUiState.SavedState || state is ScheduleSetupUiState.ErrorState ||
                (state is ScheduleSetupUiState.ContentState && !state.isLoading && state != before)
        }
    }

    @Test
    fun aCreatedScheduleIsListedAnOverlappingEditIsRefusedAnOverMidnightOneIsSavedAndDeletingRemovesIt() {
        val mac = signInWithOneDiffuser()
        // Morning (08:00 to 10:00) and Noon (12:00 to 14:00) share days 1 and 3 but not a minute,
        // so both save.
        for (created in listOf(entity("Morning", LocalTime.of(8, 0), LocalTime.of(10, 0)), entity("Noon", LocalTime.of(12, 0), LocalTime.of(14, 0)))) {
            val setup = openSetup(mac, created)
            save(setup, created)
            assertEquals(ScheduleSetupUiState.SavedState, setup.uiState.value)
            // The names are compared as EmojiString values.
            waitFor("${created.name} listed") { schedules(mac).any { it.scheduleName == created.name } }
        }
        // The id is the one assigned when Noon was saved, and it is needed for the edits below.
        val noonId = schedules(mac).single { it.scheduleName?.value == "Noon" }.scheduleId!!

        val edit = openSetup(mac, entity("Noon", LocalTime.of(12, 0), LocalTime.of(14, 0), noonId))
        // 09:00 to 11:00 overlaps Morning from 09:00 to 10:00 on days 1 and 3, so the save is
        // refused.
        save(edit, entity("Noon", LocalTime.of(9, 0), LocalTime.of(11, 0), noonId))
        val refused = edit.uiState.value as ScheduleSetupUiState.ContentState
        assertTrue(refused.conflicts is ScheduleSetupConflicts.ScheduleConflicts)
        // The diffuser still holds Noon at its old 12:00 start.
        assertEquals(LocalTime.of(12, 0), schedules(mac).single { it.scheduleId == noonId }.startTime.asLocalTime())

        val lateEdit = openSetup(mac, entity("Noon", LocalTime.of(12, 0), LocalTime.of(14, 0), noonId))
        // 23:00 to 01:00 runs into the first hour of days 2 and 4, where nothing is scheduled, so
        // this edit saves.
        save(lateEdit, entity("Noon", LocalTime.of(23, 0), LocalTime.of(1, 0), noonId))
        assertEquals(ScheduleSetupUiState.SavedState, lateEdit.uiState.value)
        // Polled because the end time reaches schedules() only when the feed delivers the change.
        waitFor("over-midnight edit listed") {
            schedules(mac).single { it.scheduleId == noonId }.endTime.asLocalTime() == LocalTime.of(1, 0)
        }

        val delete = openSetup(mac, entity("Noon", LocalTime.of(23, 0), LocalTime.of(1, 0), noonId))
        // The delete ends in SavedState, which the next wait relies on.
        delete.deleteSchedule { _, _ -> }
        waitFor("deleted") { delete.uiState.value == ScheduleSetupUiState.SavedState }
        waitFor("gone from the list") { schedules(mac).none { it.scheduleId == noonId } }
        // Only Morning remains, so the delete removed no other schedule.
        assertEquals(listOf("Morning"), schedules(mac).map { it.scheduleName?.value })
    }

    @Test
    fun theOverviewListsTheSchedulesAndPausesOne() {
        val mac = signInWithOneDiffuser()
        runBlocking {
            // Created through the repository directly, without the set-up screen.
            session<DeviceSchedulesRepository>().createScheduleV3(mac, entity("Morning", LocalTime.of(8, 0), LocalTime.of(10, 0)).toDiffuserSchedule())
        }
        waitFor("created") { schedules(mac).size == 1 }

        val overview = SchedulesOverviewViewModel(RuntimeEnvironment.getApplication())
        overview.observeDevice(mac, false)
        waitFor("listed in the overview") { (overview.uiStateFlow.value as? ContentState.Content)?.allSchedules?.size == 1 }
        val row = (overview.uiStateFlow.value as ContentState.Content).allSchedules.single()
        assertEquals("Morning", row.scheduleEntity.scheduleName?.value)

        // Pausing is expected to reach the diffuser's copy as disabledUntil -1, and the overview
        // row as not enabled and no longer loading.
        overview.setScheduleEnabled(row, false)
        waitFor("paused on the diffuser") { schedules(mac).single().disabledUntil == -1L }
        waitFor("paused in the overview") {
            (overview.uiStateFlow.value as ContentState.Content).allSchedules.single().let { !it.isEnabled && !it.isLoading }
        }
        // Each overview test ends by disposing the view model's tasks.
        overview.disposeTasks()
    }

    @Test
    fun aSaveReachingTheOverviewBeforeItsFirstLoadCanBeTappedAndIsListedOnce() {
        val mac = signInWithOneDiffuser()
        val morning = entity("Morning", LocalTime.of(8, 0), LocalTime.of(10, 0))
        runBlocking { session<DeviceSchedulesRepository>().createScheduleV3(mac, morning.toDiffuserSchedule()) }
        waitFor("created") { schedules(mac).size == 1 }
        val id = schedules(mac).single().scheduleId!!

        val overview = SchedulesOverviewViewModel(RuntimeEnvironment.getApplication())
        // The Created update is given before any load. The cast on the next line expects the
        // overview to be Content with this one row already, and the row must accept the pause.
        overview.updateSchedulesDataHandledByApi(morning.copy(scheduleId = id), OverviewScheduleUpdate.Created(id))
        overview.setScheduleEnabled((overview.uiStateFlow.value as ContentState.Content).allSchedules.single(), false)
        // The first load comes after the update; once fragranceData is filled, the schedule must
        // be listed once, not a second time from the load.
        overview.observeDevice(mac, true)
        waitFor("loaded") { (overview.uiStateFlow.value as ContentState.Content).fragranceData.isNotEmpty() }
        assertEquals(listOf(id), (overview.uiStateFlow.value as ContentState.Content).allSchedules.map { it.scheduleEntity.scheduleId })
        overview.disposeTasks()
    }

    @Test
    fun deleteAllRemovesEverySchedule() {
        val mac = signInWithOneDiffuser()
        runBlocking {
            val repository = session<DeviceSchedulesRepository>()
            repository.createScheduleV3(mac, entity("Morning", LocalTime.of(8, 0), LocalTime.of(10, 0)).toDiffuserSchedule())
            repository.createScheduleV3(mac, entity("Noon", LocalTime.of(12, 0), LocalTime.of(14, 0)).toDiffuserSchedule())
        }
        waitFor("both listed") { schedules(mac).size == 2 }

        // last() waits for the use case's final emission, which must be a Value.
        val result = runBlocking { DeleteAllSchedulesUseCase(session()).run(DeleteAllSchedulesUseCase.Request(mac)).last() }
        assertTrue(result is Value)
        waitFor("none left") { schedules(mac).isEmpty() }
    }

    @Test
    fun aScheduleMovedInTheCalendarIsSaved() {
        val mac = signInWithOneDiffuser()
        // Monday only, so moving it cannot clash with any other day.
        val monday = entity("Morning", LocalTime.of(8, 0), LocalTime.of(10, 0)).copy(days = listOf(1))
        runBlocking { session<DeviceSchedulesRepository>().createScheduleV3(mac, monday.toDiffuserSchedule()) }
        waitFor("created") { schedules(mac).size == 1 }
        val id = schedules(mac).single().scheduleId!!

        val calendar = SchedulesCalendarViewModel(RuntimeEnvironment.getApplication())
        val reported = mutableListOf<OverviewScheduleUpdate>()
        // The same id with the times moved an hour later, from 08:00 to 10:00 to 09:00 to 11:00.
        val moved = monday.copy(scheduleId = id, startTime = LocalTime.of(9, 0), endTime = LocalTime.of(11, 0))
        // The callback collects every update the calendar reports, so the test can check exactly
        // one came back for this id.
        calendar.checkUpdateScheduleFlow(null, moved, { _, update -> reported += update }, mac)

        // singleOrNull keeps the poll going, rather than throwing, while the list is briefly not
        // one schedule.
        waitFor("moved on the diffuser") { schedules(mac).singleOrNull()?.startTime?.asLocalTime() == LocalTime.of(9, 0) }
        waitFor("reported to the overview") { reported.isNotEmpty() }
        // Exactly one update is expected, naming the moved schedule's id.
        assertEquals(id, reported.single().scheduleId)
    }

    @Test
    fun aStopTimePickedOnAKoreanTwelveHourOrAnEgyptianTwentyFourHourPhoneIsSaved() {
        // The default locale is saved so that finally can put it back.
        val before = Locale.getDefault()
        try {
            // Korea is paired with a 12-hour clock and Arabic (Egypt) with a 24-hour clock;
            // TIME_12_24 takes "12" or "24".
            for ((locale, clock) in listOf(Locale.KOREA to "12", Locale("ar", "EG") to "24")) {
                Locale.setDefault(locale)
                Settings.System.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.System.TIME_12_24, clock)
                var saved: LocalTime? = null
                // The picker starts at 19:00 and its save callback records the picked time; the
                // other callbacks do nothing.
                val activity = ComposeScreen.host {
                    SetTimeScreen(R.drawable.schedule_sunrise_icon, "Stop", LocalTime.of(19, 0), Pair(null, null), {}, { saved = it }, {})
                }
                // The minutes wheel is turned one and a half rows, from 00 to 05.
                val minutes = activity.window.decorView.semantics(layOut = true).first {
                    activity.getString(R.string.cd_schedule_minutes_picker) in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
                }
                // !! fails if the wheel has no scroll action; a positive y scrolls the wheel
                // forward.
                minutes.config[SemanticsActions.ScrollBy].action!!.invoke(0f, minutes.size.height / 2f)
                // Settling lets the scroll and the wheel's snapping finish before save is tapped.
                ComposeScreen.settle()
                ComposeScreen.tap(activity, activity.getString(R.string.global_save))
                // The locale is the assertion message, so a failure names the phone setting. 19:05
                // is expected in both cases.
                assertEquals("$locale", LocalTime.of(19, 5), saved)
            }
        } finally {
            // Runs even when an assertion fails, so later tests see the original locale.
            Locale.setDefault(before)
        }
    }
}
