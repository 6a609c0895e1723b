package com.daldevio.auth

import androidx.fragment.app.FragmentActivity
import com.daldevio.android.StartRunner
import com.daldevio.auth.authmethods.AuthMethodsScreenUiState
import com.daldevio.auth.authmethods.AuthMethodsViewModel
import com.daldevio.auth.common.SocialLoginResult
import com.daldevio.auth.createaccount.CreateAccountFlowData
import com.daldevio.auth.createaccount.CreateAccountFormData
import com.daldevio.auth.createaccount.CreateAccountScreenUiState
import com.daldevio.auth.createaccount.CreateAccountViewModel
import com.daldevio.auth.entry.AuthEntryNavigationCommand
import com.daldevio.auth.entry.AuthEntryViewModel
import com.daldevio.auth.incompletesetup.AccountSetupIncompleteScreenUiState
import com.daldevio.auth.incompletesetup.AccountSetupIncompleteViewModel
import com.daldevio.auth.navigation.AuthBaseNavigationCommand
import com.daldevio.aws.user.AwsUserManager
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.datasources.entity.auth.LoginType
import com.google.gson.JsonPrimitive
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.mp.KoinPlatform
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import standin.AccountStore
import standin.server.Accounts
import standin.server.State

/**
 * Google and Facebook sign-in through the stand-in hosted sign-in page (the user is signed in at the provider), then what the
 * sign-in screens do with the account: finish a new one (linked to the web shop's customer of its address), sign a finished
 * one in, pick up an unfinished one when the auth flow opens again, or sign out of it.
 */
@RunWith(StartRunner::class)
class SocialSignInJobsTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Resolved from Koin on every access, so this stops working once stopKoin has run.
     */
    private val aws get() = KoinPlatform.getKoin().get<AwsUserManager>()

    @After
    fun stop() {
        // Signs out while Koin still holds the manager, so no session carries into the next test's
        // container.
        runBlocking { aws.signOut() }
        stopKoin()
    }

    /**
     * Polls what() until done accepts the value, for at most about 20 s. On timeout it throws
     * IllegalStateException with the last value, so a failure state shows up in the message.
     */
    private fun <T> awaitValue(what: () -> T, done: (T) -> Boolean): T {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            val value = what()
            if (done(value)) return value
            // The deadline is checked only after done, so a value that arrives right at the
            // deadline is still returned.
            check(System.currentTimeMillis() < end) { "timed out; last $value" }
            // Advances the paused main looper by 50 ms so that work posted to the main thread gets
            // to run.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    /** Taps Google or Facebook on the sign-in methods screen; the user is signed in at that provider as a new address. */
    private fun socialSignIn(loginType: LoginType, email: String = "social-${UUID.randomUUID()}@example.com"): SocialLoginResult {
        // Any login type other than GOOGLE is recorded as a Facebook sign-in; the profile names
        // are the ones the tests later assert.
        AccountStore.signInAtProvider(if (loginType == LoginType.GOOGLE) "Google" else "Facebook", email, "Ada", "Lovelace")
        // The sign-in calls take an activity, so one is built and moved through setup to resumed.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val model = AuthMethodsViewModel(app)
        if (loginType == LoginType.GOOGLE) model.signInWithGoogle(activity) else model.signInWithFacebook(activity)
        // Only the success state ends the wait; any other outcome runs into the 20 s timeout.
        val state = awaitValue({ model.uiState.value }) { it is AuthMethodsScreenUiState.SocialAccountVerificationSuccessful }
        // The cast holds because awaitValue returned only once the predicate matched this type.
        return (state as AuthMethodsScreenUiState.SocialAccountVerificationSuccessful).result
    }

    private fun finishAccount(result: SocialLoginResult.AccountIncomplete) {
        // Every field of the social flow data comes straight from the sign-in result, including
        // any customerData that was matched.
        val model = CreateAccountViewModel(app, CreateAccountFlowData.SocialLogin(result.email, result.loginType, result.cognitoUsername, result.customerData))
        model.createAccount(CreateAccountFormData.SocialLoginFormData(result.firstName, result.lastName))
        // The account counts as finished only once the screen state reaches UserSignedIn.
        awaitValue({ model.uiState.value }) { it == CreateAccountScreenUiState.UserSignedIn }
    }

    @Test
    fun aShopCustomerWhoSignsUpWithGoogleIsLinkedToTheNewAccount() {
        val email = "shop-${UUID.randomUUID()}@example.com"
        // The shop customer must exist before sign-in, or the sign-in would return
        // AccountIncomplete instead of CustomerMatched.
        Accounts.shopOrder(email, "Margaret", "Hamilton", subscription = false)
        val matched = socialSignIn(LoginType.GOOGLE, email) as SocialLoginResult.CustomerMatched
        // The confirm-account step goes on to create the account with what the sign-in matched.
        finishAccount(SocialLoginResult.AccountIncomplete(matched.loginType, matched.email, matched.cognitoUsername, matched.customerData))
        // shopCustomers holds JSON, so the account's puid is wrapped in a JsonPrimitive before it
        // is compared.
        assertEquals(JsonPrimitive(AccountStore.accountFor(email)!!.puid), State.shopCustomers[email]!!.get("puid"))
    }

    @Test
    fun googleSignInOfANewUserAsksToFinishTheAccountWithTheProfileNames() {
        // A fresh address with no shop customer gives AccountIncomplete, carrying the names seeded
        // at the provider.
        val result = socialSignIn(LoginType.GOOGLE) as SocialLoginResult.AccountIncomplete
        assertEquals("Ada", result.firstName)
        assertEquals("Lovelace", result.lastName)
    }

    @Test
    fun finishingTheAccountAfterASocialSignInMakesTheUser() {
        val result = socialSignIn(LoginType.GOOGLE) as SocialLoginResult.AccountIncomplete
        finishAccount(result)
        assertNotNull(AccountStore.accountFor(result.email)!!.puid)
    }

    @Test
    fun facebookSignInOfAFinishedAccountSignsIn() {
        val first = socialSignIn(LoginType.FACEBOOK) as SocialLoginResult.AccountIncomplete
        finishAccount(first)
        // Signing out makes the second sign-in start from a signed-out session, just as a
        // returning user would.
        runBlocking { aws.signOut() }

        // The same address is passed again, so the finished account is found and the data-class
        // equality checks both type and address.
        assertEquals(SocialLoginResult.AccountExists(LoginType.FACEBOOK, first.email), socialSignIn(LoginType.FACEBOOK, first.email))
    }

    @Test
    fun theAuthFlowOpenedAgainPicksUpAnUnfinishedSocialSignUp() {
        val result = socialSignIn(LoginType.GOOGLE) as SocialLoginResult.AccountIncomplete

        // Built while the unfinished social session is still signed in, so the entry view model
        // finds that session on its own.
        val entry = AuthEntryViewModel(app)
        // The wait ends on the first non-null command, which must carry the address, provider,
        // username and profile names.
        val command = awaitValue({ entry.onNavigationCommand.value }) { it != null }
        assertEquals(AuthEntryNavigationCommand.SignedIn(result.email, LoginType.GOOGLE, result.cognitoUsername, "Ada", "Lovelace"), command)
    }

    @Test
    fun signingOutOfAnUnfinishedAccountGoesBackToTheStart() {
        val result = socialSignIn(LoginType.GOOGLE) as SocialLoginResult.AccountIncomplete
        // isUnfinishedSignUp marks the flow as a sign-up resumed later rather than one that is
        // still in progress.
        val model = AccountSetupIncompleteViewModel(
            app, CreateAccountFlowData.SocialLogin(result.email, LoginType.GOOGLE, result.cognitoUsername, result.customerData, isUnfinishedSignUp = true),
        )
        val toHome = AuthBaseNavigationCommand.ToAuthHome(isReturning = true, clearBackStack = true)
        // The screen-viewed event is passed along with the navigation target to sign out.
        model.signOutAndNavigate(toHome, DefaultScreenViewedEvent("Account Setup Incomplete Screen"))

        // The UserSignedOut state carries back the exact navigation command it was given.
        assertEquals(AccountSetupIncompleteScreenUiState.UserSignedOut(toHome), awaitValue({ model.uiState.value }) { it is AccountSetupIncompleteScreenUiState.UserSignedOut })
        // Checks that the AWS session itself has ended, not just the screen state.
        assertFalse(runBlocking { aws.isSignedIn() })
    }
}
