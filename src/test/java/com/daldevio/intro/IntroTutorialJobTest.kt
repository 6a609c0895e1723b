package com.daldevio.intro

import com.daldevio.android.StartRunner
import com.daldevio.android.diffuserlist.waitFor
import com.daldevio.base.utility.Preferences
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.mp.KoinPlatform
import standin.click
import standin.idle
import standin.launchSignedInMain
import standin.texts
import standin.waitFor
import unnamed.R

/**
 * A new user's first main screen opens the intro tutorial carousel once; closing it shows the diffusers, then the next queued
 * prompt (notifications), which "maybe later" closes.
 */
@RunWith(StartRunner::class)
class IntroTutorialJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun aNewUserSeesTheIntroTutorialOnceAndClosesItToTheDiffusers() {
        val (main, _) = launchSignedInMain("intro", introShown = false)
        main.waitFor(main.getString(R.string.global_stepper_next))
        assertTrue(KoinPlatform.getKoin().get<Preferences>().introAlreadyShown)

        main.click(main.getString(R.string.cd_global_btn_close))
        main.waitFor(main.getString(R.string.title_diffusers))
        val prompt = main.getString(R.string.permission_notification_title)
        main.waitFor(prompt)
        main.click(main.getString(R.string.global_may_be_later))
        waitFor("the prompt to close") { main.idle(); prompt !in main.texts() }
    }
}
