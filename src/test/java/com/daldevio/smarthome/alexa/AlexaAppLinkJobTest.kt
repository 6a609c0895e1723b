package com.daldevio.smarthome.alexa

import android.content.Intent
import android.net.Uri
import com.daldevio.android.StartRunner
import com.daldevio.android.main.bottombar.BottomNavItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import standin.idle
import standin.launchSignedIn
import standin.mainFragment

/**
 * The Alexa app's redirect back into the app (an app link under /settings/alexa) starts MainActivity on the Alexa skill
 * screen, over the main screen on its Settings tab; a denied authorization leaves linking at its start, without an error.
 */
@RunWith(StartRunner::class)
class AlexaAppLinkJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun anAlexaRedirectLinkOpensTheSkillScreenOverTheSettingsTab() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.app.example/settings/alexa/link/alexa-code?error=access_denied&state=s"))

        val (main, _) = launchSignedIn("alexalink", intent = link)

        val skill = main.supportFragmentManager.fragments.single() as AlexaSkillFragment
        val state = skill.viewModel.uiState.value as AlexaSkillUiState.SkillUnlinked
        assertEquals(AlexaLinkWorkflowState.NotStarted, state.workflowState)
        assertEquals(null, state.errorData)
        main.onBackPressedDispatcher.onBackPressed()
        main.idle()
        assertEquals(BottomNavItem.Settings, main.mainFragment()!!.provideViewModel().selectedTab.value)
    }
}
