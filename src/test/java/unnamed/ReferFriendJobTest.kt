/*
 * Runs the refer-a-friend flow under Robolectric against StandInServer. Before each test, setUp
 * starts the server and a Koin graph built from the app's generated modules, plus a network module
 * pointed at that server and the repositories and use cases the view model resolves. Each test
 * signs in a new email user, loads a ReferFriendViewModel and checks its state flows as well as
 * the server's State record for that user. tearDown needs the live graph, so it runs before
 * stopKoin, and the server is stopped once, after all tests.
 */
package unnamed

import android.app.Application
import androidx.compose.runtime.collectAsState
import com.daldevio.android.ComposeScreen
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.aws.user.AwsUserManager
import com.daldevio.base.entities.MobileApiData
import com.daldevio.base.utility.UserManager
import com.daldevio.datasources.entity.CreateEmailAccountAuthData
import com.daldevio.datasources.entity.CreateEmailAccountData
import com.daldevio.datasources.entity.auth.AuthEvent
import com.daldevio.datasources.entity.auth.ConfirmEmailResult
import com.daldevio.datasources.entity.auth.VerifyEmailAccountResult
import com.daldevio.datasources.repositories.AuthRepository
import com.daldevio.datasources.repositories.UserRepository
import com.daldevio.datasources.repositories.impl.AuthRepositoryImpl
import com.daldevio.datasources.repositories.impl.UserRepositoryImpl
import com.daldevio.usersession.UserSessionScope
import com.google.firebase.FirebaseApp
import java.lang.reflect.Proxy
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module
import org.koin.ksp.generated.Com_daldevio_aws_di_AwsKoinModule
import org.koin.ksp.generated.Com_daldevio_base_di_BaseKoinModule
import org.koin.ksp.generated.com_daldevio_websocket_di_WebSocketKoinModule
import org.koin.ksp.generated.getCom_daldevio_usersession_di_UserSessionKoinModule
import org.koin.mp.KoinPlatform
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.AccountStore
import standin.server.StandInServer
import standin.server.State

/** Settings -> refer a friend: the user's referral link loads from the stand-in back end and invitations go out; an own address stops a send. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReferFriendJobTest {

    @Before
    fun setUp() {
        val baseUrl = StandInServer.start()
        val app = RuntimeEnvironment.getApplication()
        // FirebaseApp.initializeApp throws if a default app already exists, so it is only called
        // when none does.
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        startKoin {
            androidContext(app)
            modules(
                module { single(named("appId")) { "test-app" } },
                Com_daldevio_base_di_BaseKoinModule,
                Com_daldevio_aws_di_AwsKoinModule,
                getCom_daldevio_usersession_di_UserSessionKoinModule(),
                com_daldevio_websocket_di_WebSocketKoinModule,
                networkModule(MobileApiData(4, baseUrl, baseUrl), UserManager),
                module {
                    // Each get() is filled from the modules listed above, so these bindings depend
                    // on all of them being in the same startKoin call.
                    single { AuthRepositoryImpl(get(), get(), get(), get()) } bind AuthRepository::class
                    single { UserRepositoryImpl(get(), get()) } bind UserRepository::class
                    // These are factories, so every resolution gets a new use case, while the
                    // repositories above are shared singletons.
                    factory { GetUserReferralDataUseCase(get()) }
                    factory { NotificationUseCase(get()) }
                    // Analytics events go nowhere here (the real repository is bound in the app's excluded module).
                    single<AnalyticsRepository> { Proxy.newProxyInstance(AnalyticsRepository::class.java.classLoader, arrayOf(AnalyticsRepository::class.java)) { _, _, _ -> null } as AnalyticsRepository }
                },
            )
        }
    }

    @After
    fun tearDown() {
        // The scope is closed only when it is still open.
        if (!UserSessionScope.isClosed()) UserSessionScope.closeScope()
        // Signing out resolves AwsUserManager from Koin, so it must run before stopKoin, and it
        // leaves no session for the next test.
        runBlocking { KoinPlatform.getKoin().get<AwsUserManager>().signOut() }
        stopKoin()
    }

    companion object {
        @JvmStatic
        @AfterClass
        fun stopServer() = StandInServer.stop()
    }

    private fun signedInUser(): String {
        val auth = KoinPlatform.getKoin().get<AuthRepository>()
        // A random address means each test creates a new account on the shared server.
        val email = "refer-${UUID.randomUUID()}@example.com"
        runBlocking {
            // The casts act as assertions: if any step gives another result, a ClassCastException
            // fails the test at that step. The code the server "sent" is read back from
            // AccountStore, and the session id links verify, confirm and create.
            val check = auth.verifyEmailAccount(email) as VerifyEmailAccountResult.EmailConfirmationNeeded
            val code = AccountStore.codeSentTo(email)!!
            auth.confirmEmail(email, check.sessionId, code) as ConfirmEmailResult.CreateUser
            auth.createEmailUser(CreateEmailAccountData(CreateEmailAccountAuthData(check.sessionId, code), email, "Secret-123", "Ada", "Lovelace"))
            auth.signIn(email, "Secret-123") as AuthEvent.LoginSuccessful
        }
        return email
    }

    private fun awaitUntil(what: () -> Any?, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            // The timeout message includes what() so a failure shows the last observed state.
            check(System.currentTimeMillis() < end) { "timed out at ${what()}" }
            // Robolectric's main looper is paused, so main-thread work posted by the view model
            // only runs when the test idles it; the sleep gives background threads time to work.
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /**
     * The first and last names match the ones signedInUser registers.
     */
    private fun loadedViewModel(email: String) = ReferFriendViewModel(RuntimeEnvironment.getApplication(), email, "Ada", "Lovelace").also { vm ->
        vm.fetchReferralDetails()
        awaitUntil({ vm.loadingStateFlow.value }) { vm.loadingStateFlow.value == LoadingState.CONTENT }
    }

    @Test
    fun referralLinkLoadsAndInvitationsAreSent() {
        val email = signedInUser()
        val uid = AccountStore.accountFor(email)!!.uid
        val viewModel = loadedViewModel(email)
        // The referral link must end with "referrals/<uid>"; the message argument prints the
        // actual link if it does not.
        assertTrue(viewModel.getReferralCode()!!, viewModel.getReferralCode()!!.endsWith("referrals/$uid"))

        viewModel.sendReferralEmails(listOf("friend-1@example.com", "friend-2@example.com"))
        awaitUntil({ viewModel.uiStateFlow.value }) { viewModel.uiStateFlow.value == ReferralUiState.SentState }
        // The server must hold the addresses in the order they were sent.
        assertEquals(listOf("friend-1@example.com", "friend-2@example.com"), State.userByUid(uid)!!.referralEmailsSent)
    }

    @Test
    fun anAddressTypedAfterSpacesIsSentTrimmed() {
        val email = signedInUser()
        val uid = AccountStore.accountFor(email)!!.uid
        val viewModel = loadedViewModel(email)
        val screen = ComposeScreen.host {
            // Only the send callback is wired to the view model; the three empty lambdas do
            // nothing when the screen calls them.
            ReferralsScreen(LoadingState.CONTENT, viewModel.uiStateFlow.collectAsState().value, viewModel::sendReferralEmails, {}, {}, {}, 400)
        }

        // Leading spaces are typed so the test can check that the address sent is trimmed.
        ComposeScreen.type(screen, "  friend@example.com")
        ComposeScreen.tap(screen, screen.getString(R.string.fragment_refer_friend_referrals_send))
        // The wait ends on any state other than SendingState, not just SentState, so an ErrorState
        // also ends it and the next assertion reports that error.
        awaitUntil({ viewModel.uiStateFlow.value }) { viewModel.uiStateFlow.value != ReferralUiState.SendingState }
        assertEquals(ReferralUiState.SentState, viewModel.uiStateFlow.value)
        assertEquals(listOf("friend@example.com"), State.userByUid(uid)!!.referralEmailsSent)
    }

    @Test
    fun ownAddressStopsTheWholeSend() {
        val email = signedInUser()
        val viewModel = loadedViewModel(email)

        // Matching fails in upper case, so the own-address check must ignore case; the state is
        // read at once without waiting, so the check must set the error before anything is sent.
        viewModel.sendReferralEmails(listOf("friend@example.com", email.uppercase()))
        assertEquals(
            ReferralUiState.ErrorState(
                R.string.fragment_refer_friend_referrals_error_user_email_title,
                R.string.fragment_refer_friend_referrals_error_user_email_message,
            ),
            viewModel.uiStateFlow.value,
        )
        // Not even the valid friend address may reach the server.
        assertTrue(State.userByUid(AccountStore.accountFor(email)!!.uid)!!.referralEmailsSent.isEmpty())
    }
}
