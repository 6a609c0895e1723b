package com.daldevio.scheduling.intuitiveschedules

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.daldevio.android.StartRunner
import com.daldevio.android.core.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import standin.click
import standin.launchSignedInMain
import standin.nodes
import standin.server.State
import standin.waitFor
import standin.waitUntil
import unnamed.R

/**
 * A Pura 4's schedules from its control screen: the overview's add opens the templates, a template the set-up with its light
 * step; the schedule saved there is on the stand-in server, and the schedules opened again show it in the overview.
 */
@RunWith(StartRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ScheduleFromTemplateJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun aScheduleSetUpFromATemplateIsSavedOnTheDiffuser() {
        val (main, mac) = launchSignedInMain("template")
        main.openTemplateSetUp("Wake up")
        // The light step is laid out below the days step, as the sections follow each other.
        val (days, light) = listOf(R.string.fragment_schedule_setup_days_sunday_full, R.string.cd_light_switch).map { id ->
            main.nodes().first { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(main.getString(id)) == true }.positionInRoot
        }
        assertTrue("days at $days, light at $light", light.y > days.y)
        main.click(main.getString(R.string.cd_save_schedule))
        main.waitFor(main.getString(R.string.schedules_overview_list))
        assertEquals(listOf("Wake up"), serverSchedules(mac).map { it.get("name").asString })

        // Back on the control screen, the schedules button shows the schedule's times while it runs (6:30 to 8:00 am where
        // the diffuser stands), else its name; it is found by its icon either way.
        main.onBackPressedDispatcher.onBackPressed()
        val button = main.getString(R.string.cd_ic_status_schedule)
        main.waitUntil("the schedules button") {
            main.nodes().any { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(button) == true }
        }
        main.click(button)
        main.waitFor(main.getString(R.string.schedules_overview_list))
        main.waitFor("Wake up")
    }
}

/** The stand-in server offers three templates; the third, alone in its row, opens its set-up like the others (a class of its own: one sign-up per JVM). */
@RunWith(StartRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LastScheduleTemplateJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun theLastOfAnOddNumberOfTemplatesCanBePicked() {
        val (main, _) = launchSignedInMain("lasttemplate")
        main.openTemplateSetUp("Weekend")
    }
}

/**
 * From the diffuser list: the "Office" diffuser's control screen, its schedules (the overview, none there yet), the overview's
 * add (the templates), then [template]'s set-up with its light step.
 */
internal fun MainActivity.openTemplateSetUp(template: String) {
    waitFor("Office")
    click("Office")
    click(getString(R.string.fragment_device_settings_schedules))
    waitFor(getString(R.string.schedules_overview_list))
    click(getString(R.string.cd_global_top_navigation_bar_right_button))
    waitFor(template)
    click(template)
    waitFor(getString(R.string.schedule_setup_set_light))
}

/** The diffuser's schedules as the stand-in server holds them (free slots left out). */
internal fun serverSchedules(mac: String) = State.userByUid(State.owners.getValue(mac))!!.devices.getValue(mac)
    .getAsJsonArray("schedules").filterNot { it.isJsonNull }.map { it.asJsonObject }
