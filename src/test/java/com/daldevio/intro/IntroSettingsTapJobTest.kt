package com.daldevio.intro

import com.daldevio.android.StartRunner
import com.daldevio.android.semantics
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.shadows.ShadowLooper
import standin.click
import standin.launchSignedInMain
import standin.texts
import standin.waitFor
import standin.waitUntil
import unnamed.R

/**
 * A new user (the intro queued) closes the intro, opens a Settings entry's screen and comes back: one tap on an entry opens it,
 * also in the first frame back, where the main screen's pending views come back into composition.
 */
@RunWith(StartRunner::class)
class IntroSettingsTapJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun oneTapOpensASettingsEntryInTheFirstFrameBackFromAnEntrysScreen() {
        val (main, _) = launchSignedInMain("intro-settings", introShown = false)
        main.waitFor(main.getString(R.string.global_stepper_next))
        main.click(main.getString(R.string.cd_global_btn_close))
        main.waitFor(main.getString(R.string.title_settings))
        main.click(main.getString(R.string.title_settings))
        val account = main.getString(R.string.fragment_settings_account)
        val delete = main.getString(R.string.delete_account)
        val referFriend = main.getString(R.string.title_refer_friend)
        main.waitFor(account)
        main.click(account)
        main.waitFor(delete)

        // Back, the entry is tapped in the first frame that shows the Settings tab again (the account screen still sliding out),
        // before that frame's effects run: the tap's command must not give way to one the main screen posts as it comes back.
        main.onBackPressedDispatcher.onBackPressed()
        var frames = 0
        while (referFriend !in main.texts()) {
            check(++frames < 100) { "the Settings tab did not come back: ${main.texts()}" }
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            main.window.decorView.semantics(layOut = true)
        }
        main.click(account)
        main.waitUntil("the account screen") { delete in main.texts() && referFriend !in main.texts() }
    }
}
