/*
 * Renders FilledButton in PuraTheme inside a ComposeView, reads its semantics tree, and fires its
 * click action directly.
 */
package com.daldevio.designsystem.components

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.daldevio.designsystem.theme.PuraTheme
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import com.daldevio.android.find
import com.daldevio.android.findRoot

/** A design-system button rendered inside PuraTheme shows its text (first letter capitalised) and reaches its onClick. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FilledButtonRenderTest {

    @Test
    fun filledButtonShowsItsTextAndClicks() {
        var clicks = 0
        // setup() drives the activity to the resumed state, so the view attached next can compose.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val composeView = ComposeView(activity).apply {
            setContent {
                PuraTheme {
                    FilledButton(onClick = { clicks++ }) { ButtonText(text = "buy now") }
                }
            }
        }
        activity.setContentView(composeView)
        // Running the main looper's pending work lets composition and layout happen before the
        // semantics tree is read.
        ShadowLooper.idleMainLooper()

        val root = (composeView.findRoot() as ViewRootForTest).semanticsOwner.rootSemanticsNode
        // The button is the node that carries an OnClick action; the !! fails the test if none
        // does.
        val button = root.find { it.config.getOrNull(SemanticsActions.OnClick) != null }!!
        // "buy now" is shown as "Buy now".
        assertEquals(listOf("Buy now"), button.config.getOrNull(SemanticsProperties.Text)?.map { it.text })

        // Calling the semantics action skips touch dispatch and reaches onClick alone, so clicks
        // goes from 0 to 1.
        button.config[SemanticsActions.OnClick].action!!.invoke()
        assertEquals(1, clicks)
    }
}
