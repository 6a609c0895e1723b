package com.daldevio.scheduling.intuitiveschedules

import com.daldevio.android.StartRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import standin.click
import standin.launchSignedInMain
import standin.texts
import standin.waitFor
import unnamed.R

/**
 * The schedules overview after each change (the schedules opened at the overview): a schedule saved from a template is
 * listed and opens for editing, the edit is saved, and after the delete the overview lists it no more.
 */
@RunWith(StartRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SchedulesOverviewJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun theOverviewFollowsASaveAnEditAndADelete() {
        val (main, mac) = launchSignedInMain("overview")
        val overview = main.getString(R.string.schedules_overview_list)
        val lightStep = main.getString(R.string.schedule_setup_set_light)
        main.openTemplateSetUp("Wake up")
        main.click(main.getString(R.string.cd_save_schedule))
        main.waitFor(overview)

        main.click("Wake up")
        main.waitFor(lightStep)
        main.click(main.getString(R.string.fragment_schedule_setup_days_sunday_full))
        main.click(main.getString(R.string.cd_save_schedule))
        main.waitFor(overview)
        assertEquals(true, serverSchedules(mac).single().getAsJsonObject("days").get("sunday").asBoolean)

        main.click("Wake up")
        main.waitFor(lightStep)
        main.click(main.getString(R.string.cd_delete_schedule))
        main.click(main.getString(R.string.delete))
        main.waitFor(overview)
        assertEquals(emptyList<Any>(), serverSchedules(mac))
        assertFalse("Wake up" in main.texts())
    }
}
