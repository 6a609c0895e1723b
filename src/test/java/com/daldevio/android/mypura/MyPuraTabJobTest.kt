package com.daldevio.android.mypura

import com.daldevio.android.ComposeScreen
import com.daldevio.android.R
import com.daldevio.android.StartRunner
import com.daldevio.android.main.TabContent
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.DiffusersScreenEvent
import com.daldevio.subscriptions.common.SubscriptionsCoordinatorViewModel
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.context.stopKoin
import standin.signUpAndClaimOfficeDiffuser
import unnamed.MainNavigationState
import unnamed.TabLayoutHost
import unnamed.UserInfoViewModel

/**
 * The My PURA page (the main screen's tab when the remote tab-bar-sequence lists "mypura"; the stand-in flag service
 * answers the default tabs, so it is shown here as the main pager shows it): its tabs, opening on the empty scent profile.
 */
@RunWith(StartRunner::class)
class MyPuraTabJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun theMyPuraPageOpensOnTheEmptyScentProfile() {
        signUpAndClaimOfficeDiffuser("mypura")
        val state = MainNavigationState(
            UserInfoViewModel(name = "Ada Lovelace", email = ComposeScreen.signedInEmail()), null,
            DiffusersScreenEvent(AnalyticsAppFlow.DIFFUSER_LIST_V2),
        )
        val screen = ComposeScreen.host {
            TabLayoutHost.render { tab -> TabContent(state, {}, koinViewModel<SubscriptionsCoordinatorViewModel>(), tab) }
        }

        val texts = ComposeScreen.texts(screen)
        val shown = MyPuraTabs.entries.map { screen.getString(it.titleRes) } +
            listOf(R.string.my_pura_scent_profile_empty_screen_title, R.string.my_pura_scent_profile_empty_screen_button).map(screen::getString)
        assertTrue(texts.toString(), texts.containsAll(shown))
    }
}
