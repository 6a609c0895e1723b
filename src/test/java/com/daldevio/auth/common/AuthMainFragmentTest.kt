package com.daldevio.auth.common

import android.app.Application
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.daldevio.auth.R
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Signed out, the auth container shows the welcome screen, and "Get started" leads to the sign-in email step. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthMainFragmentTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = startSignedOutAuth()

    @After
    fun tearDown() = stopSignedOutAuth()

    @Test
    fun signedOutShowsWelcomeAndGetStartedLeadsToSignIn() {
        val activity = showAuthContainer()

        val getStarted = app.getString(R.string.cd_get_started_btn)
        // The button is found by its content description, since that is what its semantics expose.
        val button = waitFor(activity) { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(getStarted) == true }
        assertNotNull("welcome screen with Get started", button)
        // Calls the node's click action directly, without any touch input.
        button!!.config[SemanticsActions.OnClick].action!!.invoke()

        val enterEmail = app.getString(R.string.login_enter_your_email)
        // A null result means the email step never appeared within waitFor's time limit.
        assertNotNull(
            "sign-in email step",
            waitFor(activity) { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == enterEmail } == true },
        )
    }
}
