package com.daldevio.auth.createaccount

import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.LinkAnnotation
import com.daldevio.android.ComposeScreen
import com.daldevio.android.StartRunner
import com.daldevio.auth.R
import com.daldevio.datasources.entity.auth.VerifyEmailAccountResult
import com.daldevio.datasources.repositories.AuthRepository
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.mp.KoinPlatform
import org.robolectric.RuntimeEnvironment
import standin.AccountStore
import com.daldevio.android.findRoot

/**
 * Sign-up's create-account step as the auth graph shows it: the account can be submitted only once the terms are accepted,
 * and the terms link opens the terms sheet.
 */
@RunWith(StartRunner::class)
class TermsAcceptanceJobTest {

    /**
     * Only Koin is stopped here; the test starts nothing else itself.
     */
    @After
    fun stop() = stopKoin()

    @Test
    fun submittingWaitsForTheTermsToBeAccepted() {
        val app = RuntimeEnvironment.getApplication()
        val email = "terms-${UUID.randomUUID()}@example.com"
        val check = runBlocking { KoinPlatform.getKoin().get<AuthRepository>().verifyEmailAccount(email) } as VerifyEmailAccountResult.EmailConfirmationNeeded
        val model = CreateAccountViewModel(app, CreateAccountFlowData.EmailPassword(email, check.sessionId, AccountStore.codeSentTo(email)!!, null))
        val screen = ComposeScreen.host { CreateAccountScreen(isSocialLoginUnfinishedSignUp = false, onNavigationCommand = {}, viewModel = model) }

        // The submit button's description may be either of these two strings, so both are
        // accepted.
        val submit = listOf(app.getString(R.string.cd_finish_btn), app.getString(R.string.cd_create_account_btn))
        fun nodes(): List<SemanticsNode> = (screen.window.decorView.findRoot() as ViewRootForTest).semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
        // Enabled means the Disabled property is absent. single fails if no node, or more than
        // one, carries a submit description.
        fun submitEnabled() = nodes().single { n -> n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().any { it in submit } }
            .config.getOrNull(SemanticsProperties.Disabled) == null
        // The terms checkbox is expected to be the only toggleable node on the screen.
        fun terms() = nodes().single { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }

        assertEquals(ToggleableState.Off, terms().config[SemanticsProperties.ToggleableState])
        assertFalse(submitEnabled())
        // The checkbox is toggled through its click action rather than any input event.
        terms().config[SemanticsActions.OnClick].action!!.invoke()
        ComposeScreen.settle()
        assertEquals(ToggleableState.On, terms().config[SemanticsProperties.ToggleableState])
        assertTrue(submitEnabled())

        // Finds the first text whose annotations include a link and takes that link's item, which
        // must be clickable.
        val link = nodes().firstNotNullOf { n ->
            n.config.getOrNull(SemanticsProperties.Text)?.firstNotNullOfOrNull { it.getLinkAnnotations(0, it.length).firstOrNull()?.item }
        } as LinkAnnotation.Clickable
        // Triggers the link's listener directly, just as a tap on the annotated text would.
        link.linkInteractionListener!!.onClick(link)
        ComposeScreen.settle()
        assertTrue(app.getString(com.daldevio.base.R.string.terms_of_service_title) in ComposeScreen.texts(screen))
    }
}
