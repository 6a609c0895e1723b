/*
 * Turns developer options' analytics switch on, launches a signed-in MainActivity, and logs an
 * AlexaSkillTapped event straight to AnalyticsRepository. It then walks the window's view tree for
 * visible TextViews to find the overlay's text. Finally it clicks the logs_container view and
 * expects a resumed AnalyticsFragment.
 */
package com.daldevio.android.utility.analytics

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.daldevio.android.ComposeScreen
import com.daldevio.android.StartRunner
import com.daldevio.android.settings.developer.DevelopersViewModel
import com.daldevio.base.analytics.AlexaSkillTapped
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.analytics.ScreenEvents.SettingsScreenEvent
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.mp.KoinPlatform

/** The analytics overlay (debug): with developer options' analytics switch on, MainActivity's overlay shows the latest logged event; tapping it opens the analytics log. */
@RunWith(StartRunner::class)
class AnalyticsOverlayJobTest {

    @After
    fun stop() = stopKoin()

    /**
     * Collects text depth-first from the view tree. isShown is true only if the view and all its
     * ancestors are visible, so a hidden overlay contributes nothing.
     */
    private fun texts(view: View): List<String> =
        listOfNotNull((view as? TextView)?.takeIf { it.isShown }?.text?.toString()) +
            ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } }.orEmpty())

    @Test
    fun overlayShowsTheLatestEvent() {
        // Called before main is launched, so the switch is already on when MainActivity starts.
        KoinPlatform.getKoin().get<DevelopersViewModel>().updateAnalyticsDebug()
        val main = ComposeScreen.signedInMain("analytics")
        val event = AlexaSkillTapped(SettingsScreenEvent())
        KoinPlatform.getKoin().get<AnalyticsRepository>().logEvent(event)
        ComposeScreen.settle()

        val shown = texts(main.window.decorView)
        // The overlay's text must contain both "button_text" and the Alexa link label, which
        // identify the event logged above.
        assertTrue(shown.toString(), shown.any { it.contains("button_text") && it.contains(main.getString(com.daldevio.android.R.string.fragment_settings_link_to_alexa)) })

        // A tap on the overlay opens the analytics log.
        main.findViewById<View>(com.daldevio.android.R.id.logs_container)!!.performClick()
        ComposeScreen.settle()
        // isResumed excludes a fragment that was added but has not yet reached the screen.
        assertTrue(main.supportFragmentManager.fragments.any { it is AnalyticsFragment && it.isResumed })
    }
}
