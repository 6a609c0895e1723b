package com.daldevio.android.diffuserlist.firstdiffusionevent

import com.daldevio.android.StartRunner
import com.daldevio.homeonboarding.homesetup.firstdiffusion.FirstDiffusionViewModel
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import standin.click
import standin.launchSignedInMain
import standin.mainFragment
import standin.texts
import standin.waitFor
import unnamed.R

/** The first diffusion after the set-up: the diffusers tab celebrates the timer it started on the new diffuser; "View timer" opens its control. */
@RunWith(StartRunner::class)
class FirstDiffusionEventJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun theFirstTimerIsCelebratedAndViewTimerOpensTheDiffuser() {
        val (main, mac) = launchSignedInMain("first")
        main.waitFor("Office")
        // As the set-up's last screen asks of the first-diffusion view model (here the diffusers tab's own).
        val firstDiffusion = main.mainFragment()!!.viewModelStore.keys().map { main.mainFragment()!!.viewModelStore[it] }
            .filterIsInstance<FirstDiffusionViewModel>().single()
        firstDiffusion.tryTriggerFirstTimerDiffusion(mac)

        val viewTimer = main.getString(R.string.first_diffusion_sheet_view_timer)
        main.waitFor(viewTimer)
        main.waitFor(main.getString(R.string.first_diffusion_sheet_bay, 1))
        main.click(viewTimer)
        // The diffuser's control screen, with the timer running on the bay.
        main.waitFor(main.getString(R.string.home_diffuser_control_timer_time))
        assertFalse(viewTimer in main.texts())
    }
}
