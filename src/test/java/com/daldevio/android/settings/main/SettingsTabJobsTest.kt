/*
 * Hosts SettingsScreen with recording callbacks: each navigation event is appended to `opened`,
 * and sign-out sets `signedOut`. The first test taps entries and compares the recorded events, in
 * order. The second works on Koin's SettingsViewModel and Preferences directly, without hosting a
 * screen.
 */
package com.daldevio.android.settings.main

import androidx.activity.ComponentActivity
import com.daldevio.android.ComposeScreen
import com.daldevio.android.R
import com.daldevio.android.StartRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.mp.KoinPlatform
import com.daldevio.base.utility.Preferences
import standin.signUpAndClaimOfficeDiffuser
import unnamed.NavigationEvent
import unnamed.UserInfoViewModel

/** The settings tab (its screen as the main screen shows it, signed in): each menu entry asks main to open its screen; sign-out asks first. */
@RunWith(StartRunner::class)
class SettingsTabJobsTest {

    @After
    fun stop() = stopKoin()

    /**
     * JUnit creates a new instance for each test method, so these records start empty in every
     * test.
     */
    private val opened = mutableListOf<NavigationEvent>()
    private var signedOut = false

    /**
     * This must run before ComposeScreen.signedInEmail() is read, because it is what signs the
     * user up.
     */
    private fun settingsTab(): ComponentActivity {
        signUpAndClaimOfficeDiffuser("settings")
        // The single name "Ada Lovelace" must come out as first name "Ada" and last name
        // "Lovelace" in the refer-friend event expected below.
        val user = UserInfoViewModel(name = "Ada Lovelace", email = ComposeScreen.signedInEmail())
        return ComposeScreen.host {
            // The third argument, a settings link, is null here. Only taps produce navigation
            // events, so the list below holds exactly four.
            SettingsScreen(user, "1.0", null, onNavigationCommand = { opened += it }, onSignOut = { signedOut = true })
        }
    }

    @Test
    fun menuEntriesOpenTheirScreensAndSignOutAsksFirst() {
        val screen = settingsTab()
        val email = ComposeScreen.signedInEmail()
        // Developer options show only with their remote flag (off here).
        assertFalse(screen.getString(R.string.fragment_settings_developer_options) in ComposeScreen.texts(screen))

        ComposeScreen.tap(screen, screen.getString(R.string.fragment_settings_account))
        ComposeScreen.tap(screen, screen.getString(R.string.title_refer_friend))
        ComposeScreen.tap(screen, screen.getString(R.string.fragment_settings_permissions))
        ComposeScreen.tap(screen, screen.getString(R.string.fragment_settings_help_center))
        // List equality also checks order: one event per tap, in tap order.
        assertEquals(
            listOf(NavigationEvent.ToAccountSettings(email), NavigationEvent.ToReferFriend(email, "Ada", "Lovelace"),
                NavigationEvent.ToAppPermissions, NavigationEvent.ToHelpCenter()),
            opened,
        )

        // Tapping the sign-out entry only opens a confirmation. The callback has not run yet, so
        // signedOut stays false.
        ComposeScreen.tap(screen, screen.getString(R.string.dialog_sign_out_title))
        assertFalse(signedOut)
        ComposeScreen.tap(screen, screen.getString(R.string.sign_out))
        assertTrue(signedOut)
    }

    @Test
    fun notificationsBannerFollowsItsFlagAndADismissalIsKept() {
        val viewModel = KoinPlatform.getKoin().get<SettingsViewModel>()
        val preferences = KoinPlatform.getKoin().get<Preferences>()
        // Notifications are not permitted here, but the banner's remote flag is off: it stays hidden.
        viewModel.checkNotificationsBannerConditions()
        assertFalse(viewModel.uiState.value.isPermissionBannerVisible)

        viewModel.dismissNotificationsBanner()
        // The dismissal is written to Preferences, so it outlives the view model.
        assertFalse(preferences.isNotificationsBannerVisible)
    }
}
