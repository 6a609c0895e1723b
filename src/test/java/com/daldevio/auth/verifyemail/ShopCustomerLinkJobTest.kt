package com.daldevio.auth.verifyemail

import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.daldevio.android.ComposeScreen
import com.daldevio.android.StartRunner
import com.daldevio.auth.R
import com.daldevio.auth.authmethods.AuthMethodsScreenUiState
import com.daldevio.auth.authmethods.AuthMethodsViewModel
import com.daldevio.auth.createaccount.CreateAccountFlowData
import com.daldevio.auth.createaccount.CreateAccountScreen
import com.daldevio.auth.createaccount.CreateAccountScreenUiState
import com.daldevio.auth.createaccount.CreateAccountViewModel
import com.daldevio.datasources.entity.auth.VerifyEmailAccountResult
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import standin.AccountStore
import standin.server.Accounts
import standin.server.State
import com.daldevio.android.findRoot

/**
 * Sign-up by a customer of the web shop who has no app account yet: once the emailed code is confirmed, the app loads the
 * shop's customer record, the create-account step shows the customer's name, and the account made is linked to that customer.
 */
@RunWith(StartRunner::class)
class ShopCustomerLinkJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun aShopCustomerVerifiesTheEmailAndTheAccountMadeIsLinked() {
        val app = RuntimeEnvironment.getApplication()
        val email = "shop-${UUID.randomUUID()}@example.com"
        // One order with subscription = true is what leads to the counts of 1 and 1 asserted
        // below.
        Accounts.shopOrder(email, "Margaret", "Hamilton", subscription = true)

        val methods = AuthMethodsViewModel(app)
        // For an address with no app account, verification is expected to end in
        // EmailConfirmationNeeded.
        methods.verifyEmail(email)
        val check = await({ methods.uiState.value }) { it is AuthMethodsScreenUiState.EmailAccountVerificationSuccessful }
            .let { (it as AuthMethodsScreenUiState.EmailAccountVerificationSuccessful).result as VerifyEmailAccountResult.EmailConfirmationNeeded }

        val code = AccountStore.codeSentTo(email)!!
        val verify = VerifyEmailViewModel(app, email, check.sessionId)
        verify.confirmEmail(code)
        val confirmed = await({ verify.verifyEmailOpUiState.value }) { it is VerifyEmailOpUiState.EmailConfirmedState } as VerifyEmailOpUiState.EmailConfirmedState
        // Confirming the code for a shop customer leads to a create-account action that carries
        // the customer's data.
        val customer = (confirmed.nextAction as VerifyEmailAction.CreateAccountAction).customerData!!
        assertEquals(listOf("Margaret", "Hamilton", 1, 1), listOf(customer.firstName, customer.lastName, customer.subscriptionCount, customer.orderCount))

        // Uses the session id and code from confirmation, not the earlier ones, together with the
        // matched customer.
        val model = CreateAccountViewModel(app, CreateAccountFlowData.EmailPassword(email, confirmed.sessionId, confirmed.code, customer))
        val screen = ComposeScreen.host { CreateAccountScreen(isSocialLoginUnfinishedSignUp = false, onNavigationCommand = {}, viewModel = model) }
        fun nodes(): List<SemanticsNode> = (screen.window.decorView.findRoot() as ViewRootForTest).semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
        // The text field inside the input that carries [description].
        fun field(description: Int): SemanticsNode {
            // The labelled input whose content description includes the given string; single fails
            // if none or several match.
            var node = nodes().single { app.getString(description) in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
            // Walks down through single children until it reaches the node that accepts SetText. A
            // branch where more than one child qualifies makes single throw.
            while (SemanticsActions.SetText !in node.config) node = node.children.single { n -> n.config.contains(SemanticsActions.SetText) || n.children.isNotEmpty() }
            return node
        }
        assertEquals("Margaret", field(R.string.cd_first_name_input_field).config[SemanticsProperties.EditableText].text)
        assertEquals("Hamilton", field(R.string.cd_last_name_input_field).config[SemanticsProperties.EditableText].text)

        for (description in listOf(R.string.cd_password_input_field, R.string.cd_confirm_password_input_field)) {
            // Both password fields get the same value so that they match.
            field(description).config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("Secret-123"))
        }
        // Accepts the terms, which must happen before submitting.
        nodes().single { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }.config[SemanticsActions.OnClick].action!!.invoke()
        ComposeScreen.settle()
        ComposeScreen.tap(screen, app.getString(R.string.cd_finish_btn))
        // The account exists and the user is signed in once this state is reached.
        await({ model.uiState.value }) { it == CreateAccountScreenUiState.UserSignedIn }

        val account = AccountStore.accountFor(email)!!
        assertEquals("Margaret", account.firstName)
        assertTrue(account.puid != null)
        // The link is stored as the account's puid on the shop customer record.
        assertEquals(account.puid, State.shopCustomers[email]!!.get("puid").asString)
    }

    /**
     * Makes up to 10 checks with a Compose settle between each, and throws with the last value if
     * done never accepts one.
     */
    private fun <T> await(what: () -> T, done: (T) -> Boolean): T {
        repeat(10) { what().let { if (done(it)) return it }; ComposeScreen.settle() }
        error("timed out; last ${what()}")
    }
}
