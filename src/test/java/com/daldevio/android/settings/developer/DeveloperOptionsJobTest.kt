package com.daldevio.android.settings.developer

import android.net.Uri
import com.daldevio.android.ComposeScreen
import com.daldevio.android.R
import com.daldevio.android.StartRunner
import com.daldevio.android.main.navigation.MainDLAction
import com.daldevio.android.settings.main.SettingsScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import unnamed.DevelopersScreen
import unnamed.NavigationEvent
import unnamed.UserInfoViewModel

/**
 * Developer options: their settings entry shows only with their remote flag (off here), but the settings link opens them; the screen
 * then shows its title, and its auto-pairing switch only with the auto-pairing flag (off here; the analytics switch is off in this build).
 */
@RunWith(StartRunner::class)
class DeveloperOptionsJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun settingsLinkOpensDeveloperOptions() {
        val opened = mutableListOf<NavigationEvent>()
        val link = MainDLAction.fromDeepLink(Uri.parse("https://app.example/settings/developer-options")) as MainDLAction.OpenSettings
        ComposeScreen.host { SettingsScreen(UserInfoViewModel(email = "ada@example.com"), "1.0", link, { opened += it }, {}) }
        assertEquals(listOf<NavigationEvent>(NavigationEvent.ToDeveloperOptions), opened)

        val screen = ComposeScreen.host { DevelopersScreen(onNavigationCommand = {}) }
        val texts = ComposeScreen.texts(screen)
        assertTrue(texts.toString(), screen.getString(R.string.developers_screen_title) in texts)
        assertFalse(screen.getString(R.string.developers_screen_auto_pairing_item_title) in texts)
    }
}
