package com.daldevio.android.apprating

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.daldevio.android.StartRunner
import com.daldevio.base.utility.Preferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.mp.KoinPlatform
import org.robolectric.Shadows.shadowOf
import standin.idle
import standin.launchSignedInMain
import standin.mainFragment
import standin.server.StandInServer

/**
 * The main screen counts its openings and asks for a rating once they and the days since the first meet the remote rating
 * config (here one opening, no days); five stars lead to the Play Store listing.
 */
@RunWith(StartRunner::class)
class AppRatingJobTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun flags() {
            // This is set before the Application starts, so the main screen reads it from the
            // remote config. One opening and zero days make the first launch due for the prompt.
            StandInServer.flags["app-rating-config"] = mapOf("days" to 0, "app_openings" to 1)
        }
    }

    @After
    fun stop() = stopKoin()

    @Test
    fun fiveStarsFromTheDuePromptOpenThePlayStoreListing() {
        val (main, _) = launchSignedInMain("rating")
        val preferences = KoinPlatform.getKoin().get<Preferences>()
        val dialogs = main.mainFragment()!!.childFragmentManager
        // A 20-second wall-clock cap on the wait. Each idle lets the prompt's posted work run.
        val end = System.currentTimeMillis() + 20_000
        while (dialogs.findFragmentByTag("AppRatingDialog") == null) {
            check(System.currentTimeMillis() < end) { "no rating prompt: ${dialogs.fragments}" }
            main.idle()
        }
        val prompt = dialogs.findFragmentByTag("AppRatingDialog") as AppRatingDialog
        // The rating is set directly on the RatingBar, with no touch input.
        prompt.binding.ratingBar.rating = 5f
        // single throws unless exactly one button carries the submit label.
        prompt.binding.root.buttons().single { it.text == main.getString(unnamed.R.string.global_submit) }.performClick()
        main.idle()

        val store = (dialogs.findFragmentByTag("RateOnPlayStoreDialog") as RateOnPlayStoreDialog).dialog as AlertDialog
        store.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        main.idle()

        val opened = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("market://details?id=${main.packageName}", opened.dataString)
        // After the user is sent to the store, the app stores that it will not ask again.
        assertTrue(preferences.isAppRatingDisabled)
    }

    /**
     * Collects Buttons depth-first through nested ViewGroups. Any other leaf view contributes
     * nothing.
     */
    private fun View.buttons(): List<Button> =
        if (this is Button) listOf(this) else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).buttons() } }.orEmpty()
}
