/*
 * Drives AlexaSkillViewModel through linking, unlinking and a denied redirect against the server
 * StandInServer starts, with Koin built from the generated modules plus a hand-written module of
 * repositories. setUp starts the server and Koin. Each linking test then signs up and signs in a
 * new account through AuthRepository and opens the user-session scope that AlexaRepository lives
 * in, and only then builds the view model. Progress is watched by polling uiState while the main
 * looper is idled. Browser redirects are replayed with OkHttp so each code comes back into the
 * view model as app-link arguments. tearDown closes the session scope, signs out and stops Koin,
 * and the server is stopped once after all tests.
 */
package com.daldevio.smarthome.alexa

import android.app.Application
import android.net.Uri
import androidx.core.os.bundleOf
import com.daldevio.aws.user.AwsUserManager
import com.daldevio.base.analytics.AlexaSkillLinked
import com.daldevio.base.analytics.AlexaSkillUnlinked
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.entities.MobileApiData
import com.daldevio.base.utility.UserManager
import com.daldevio.datasources.entity.CreateEmailAccountAuthData
import com.daldevio.datasources.entity.CreateEmailAccountData
import com.daldevio.datasources.entity.auth.ConfirmEmailResult
import com.daldevio.datasources.entity.auth.VerifyEmailAccountResult
import com.daldevio.datasources.repositories.AlexaRepository
import com.daldevio.datasources.repositories.AuthRepository
import com.daldevio.datasources.repositories.impl.AlexaSkillRepositoryImpl
import com.daldevio.datasources.repositories.impl.AuthRepositoryImpl
import com.daldevio.usersession.UserSessionScope
import com.google.firebase.FirebaseApp
import java.lang.reflect.Proxy
import java.util.UUID
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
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
import org.koin.ksp.generated.getCom_daldevio_smarthome_di_SmartHomeKoinModule
import org.koin.ksp.generated.getCom_daldevio_usersession_di_UserSessionKoinModule
import org.koin.mp.KoinPlatform
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.AccountStore
import standin.server.StandInServer
import unnamed.networkModule

/**
 * Linking the Alexa skill from the settings screen's view model against the stand-in back end: status (not linked),
 * linking resources, the account's authorize page answering with a code (the app link back into the app), the Alexa
 * authorize page answering with the second code, the link call, and the status read again (linked).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AlexaLinkJobTest {

    /**
     * The AnalyticsRepository proxy in setUp appends each logEvent argument here; JUnit 4 builds a
     * new test object for every test method, so each test starts with an empty list.
     */
    private val events = mutableListOf<AnalyticsEvent>()

    @Before
    fun setUp() {
        // The returned base URL goes into both URL arguments of MobileApiData, which the network
        // module is built from.
        val baseUrl = StandInServer.start()
        val app = RuntimeEnvironment.getApplication()
        // initializeApp is guarded because the default FirebaseApp may already exist from an
        // earlier test in the same process, and initializing it a second time throws.
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        startKoin {
            androidContext(app)
            modules(
                module { single(named("appId")) { "test-app" } },
                Com_daldevio_base_di_BaseKoinModule,
                Com_daldevio_aws_di_AwsKoinModule,
                getCom_daldevio_usersession_di_UserSessionKoinModule(),
                networkModule(MobileApiData(4, baseUrl, baseUrl), UserManager),
                getCom_daldevio_smarthome_di_SmartHomeKoinModule(),
                // As the generated DataSourcesKoinModule declares them; analytics events are recorded here.
                module {
                    // The four constructor arguments are resolved by get(), and bind makes the
                    // instance available to callers that ask for the AuthRepository interface.
                    single { AuthRepositoryImpl(get(), get(), get(), get()) } bind AuthRepository::class
                    // The Alexa repository is resolved only from a scope with the user session's
                    // name, which signUpAndSignIn opens as its last step.
                    scope(named(UserSessionScope.SCOPE_NAME)) {
                        scoped<AlexaRepository> { AlexaSkillRepositoryImpl(get(), get(), get()) }
                    }
                    single<AnalyticsRepository> {
                        // A dynamic proxy implements AnalyticsRepository without writing each
                        // method: calls named logEvent add their first argument to events, and
                        // every call returns null.
                        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AnalyticsRepository::class.java)) { _, method, args ->
                            if (method.name == "logEvent") events += args!![0] as AnalyticsEvent
                            null
                        } as AnalyticsRepository
                    }
                },
            )
        }
    }

    @After
    fun tearDown() {
        // closeScope runs only when isClosed is false, so the denied-redirect test, which never
        // calls signUpAndSignIn, also passes through teardown.
        if (!UserSessionScope.isClosed()) UserSessionScope.closeScope()
        // The AwsUserManager is fetched from Koin, so signing out has to come before stopKoin.
        runBlocking { KoinPlatform.getKoin().get<AwsUserManager>().signOut() }
        stopKoin()
    }

    /**
     * start is called in every setUp, but stop runs only once, after the last test of the class.
     */
    companion object {
        @JvmStatic
        @AfterClass
        fun stopServer() = StandInServer.stop()
    }

    /**
     * The steps follow the back end's order. verifyEmailAccount must answer
     * EmailConfirmationNeeded, which gives the session id. The code is read from AccountStore for
     * that email. confirmEmail must answer CreateUser. The user is then created with that session
     * id and code, signed in, and the session scope is opened. Any other result fails a cast with
     * ClassCastException, and the random UUID keeps each run's email unused.
     */
    private fun signUpAndSignIn() = runBlocking {
        val auth = KoinPlatform.getKoin().get<AuthRepository>()
        val email = "alexa-${UUID.randomUUID()}@example.com"
        val check = auth.verifyEmailAccount(email) as VerifyEmailAccountResult.EmailConfirmationNeeded
        val code = AccountStore.codeSentTo(email)!!
        auth.confirmEmail(email, check.sessionId, code) as ConfirmEmailResult.CreateUser
        auth.createEmailUser(CreateEmailAccountData(CreateEmailAccountAuthData(check.sessionId, code), email, "Secret-123", "Ada", "Lovelace"))
        auth.signIn(email, "Secret-123")
        UserSessionScope.getOrCreateScope()
    }

    /**
     * Returns the first uiState value that done accepts. Each round idles the main looper so work
     * posted to it runs, then sleeps 20 ms. After about 20 seconds, check throws
     * IllegalStateException naming what and the last state.
     */
    private fun AlexaSkillViewModel.awaitState(what: String, done: (AlexaSkillUiState) -> Boolean): AlexaSkillUiState {
        val end = System.currentTimeMillis() + 20_000
        while (!done(uiState.value)) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; state ${uiState.value}" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        return uiState.value
    }

    /** What the browser does with an authorize page: the page answers with a redirect to the app link, carrying the code. */
    private fun openInBrowser(url: String): Uri {
        // Redirects are not followed, so the first response's Location header, the app link
        // carrying the code, is returned instead of being fetched. A missing header throws from
        // !!, and use closes the response.
        val response = OkHttpClient.Builder().followRedirects(false).build().newCall(Request.Builder().url(url).build()).execute()
        return Uri.parse(response.use { it.header("Location")!! })
    }

    /**
     * The uri is wrapped in AlexaSkillArgs under the bundle key that handleArguments is given
     * here, the form in which an app link reaches the view model in this test.
     */
    private fun AlexaSkillViewModel.openAppLink(uri: Uri) =
        handleArguments(bundleOf("com.daldevio.android.key.bundle_args" to AlexaDestination.AlexaSkillArgs(uri)))

    @Test
    fun linkingTheSkillTakesBothCodesAndEndsLinked() {
        signUpAndSignIn()
        val viewModel = AlexaSkillViewModel(RuntimeEnvironment.getApplication())

        // link() already waits until the state is SkillLinked, so the event check runs after the
        // whole flow.
        viewModel.link()
        assertTrue(events.any { it is AlexaSkillLinked })
    }

    @Test
    fun unlinkingALinkedSkillEndsUnlinked() {
        signUpAndSignIn()
        val viewModel = AlexaSkillViewModel(RuntimeEnvironment.getApplication())
        viewModel.link()

        viewModel.unlinkAlexa()

        // After the unlink completes the status is read again (1.5 s later) and shows the skill unlinked.
        val unlinked = viewModel.awaitState("unlinked") { it is AlexaSkillUiState.SkillUnlinked }
        assertEquals(null, unlinked.errorData)
        assertTrue(events.any { it is AlexaSkillUnlinked })
    }

    /** The link steps the settings screen takes, from the status read to the skill linked. */
    private fun AlexaSkillViewModel.link() {
        val viewModel = this
        // With null arguments no app link is handled and the status read starts; a new account has
        // no link, so the first wait is for SkillUnlinked.
        viewModel.handleArguments(null)
        viewModel.awaitState("status") { it is AlexaSkillUiState.SkillUnlinked }

        // The workflow is expected to reach ObtainingPuraCode, carrying the authorize URL that the
        // browser would open.
        viewModel.fetchLinkResources()
        val puraStep = viewModel.awaitState("the account's authorize step") {
            (it as? AlexaSkillUiState.SkillUnlinked)?.workflowState is AlexaLinkWorkflowState.ObtainingPuraCode
        } as AlexaSkillUiState.SkillUnlinked
        val puraUrl = (puraStep.workflowState as AlexaLinkWorkflowState.ObtainingPuraCode).puraAuthUrl

        // The redirect from the account's authorize page is fed back as an app link, and the next
        // wait expects ObtainingAlexaCode with its alexaAppUrl.
        viewModel.openAppLink(openInBrowser(puraUrl))
        val alexaStep = viewModel.awaitState("the Alexa authorize step") {
            (it as? AlexaSkillUiState.SkillUnlinked)?.workflowState is AlexaLinkWorkflowState.ObtainingAlexaCode
        } as AlexaSkillUiState.SkillUnlinked
        val alexaUrl = (alexaStep.workflowState as AlexaLinkWorkflowState.ObtainingAlexaCode).alexaAppUrl

        // The second redirect carries the Alexa code, which completes the link call.
        viewModel.openAppLink(openInBrowser(alexaUrl))
        // After the link completes the status is read again (1.5 s later) and shows the linked skill.
        val linked = viewModel.awaitState("linked") { it is AlexaSkillUiState.SkillLinked }
        assertEquals(null, linked.errorData)
    }

    @Test
    fun aDeniedAlexaAuthorizationGoesBackToTheStartWithoutAnError() {
        // Built without signUpAndSignIn, so this path runs with no account signed in and no
        // session scope opened.
        val viewModel = AlexaSkillViewModel(RuntimeEnvironment.getApplication())

        // The redirect carries error=access_denied and a state value but no code.
        viewModel.openAppLink(Uri.parse("https://mobile.app.example/settings/alexa/link/alexa-code?error=access_denied&state=s"))

        val state = viewModel.awaitState("the start of linking") { it is AlexaSkillUiState.SkillUnlinked } as AlexaSkillUiState.SkillUnlinked
        assertEquals(AlexaLinkWorkflowState.NotStarted, state.workflowState)
        assertEquals(null, state.errorData)
    }
}
