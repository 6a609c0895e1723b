/*
 * Runs a new user's account and diffuser jobs against the server that StandInServer.start brings
 * up, through the app's generated Koin modules plus datasource bindings declared by hand. Each
 * test gets a fresh Koin graph, and repositories resolved in the user-session scope, from setUp,
 * which is torn down again after the test: the data observer is stopped, the scope closed, the
 * user signed out and Koin stopped. The server is started before each test and stopped only once,
 * after the class. Each test therefore signs up with a UUID-based email and claims a UUID-based
 * MAC, so that leftover server state from other tests never collides with it.
 */
package com.daldevio.datasources.repositories.impl

import android.app.Application
import com.daldevio.aws.user.AwsUserManager
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.entities.MobileApiData
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.UserManager
import com.daldevio.datasources.entity.CreateEmailAccountAuthData
import com.daldevio.datasources.entity.CreateEmailAccountData
import com.daldevio.datasources.entity.auth.InvalidEmailVerificationCodeException
import com.daldevio.datasources.entity.auth.AuthEvent
import com.daldevio.datasources.entity.auth.ConfirmEmailResult
import com.daldevio.datasources.entity.auth.VerifyEmailAccountResult
import com.daldevio.datasources.entity.diffuser.DefaultController
import com.daldevio.datasources.entity.diffuser.DiffuserLocation
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.mediator.CarDataMediatorImpl
import com.daldevio.datasources.repositories.AuthRepository
import com.daldevio.datasources.repositories.DeviceControlRepository
import com.daldevio.datasources.repositories.DeviceOnboardingRepository
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.datasources.repositories.FragranceRepository
import com.daldevio.usersession.UserSessionScope
import com.google.firebase.FirebaseApp
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import standin.AccountStore
import standin.server.StandInServer
import unnamed.CarDataMediator
import unnamed.networkModule

/**
 * A new user's first steps against the stand-in back end, through the app's Koin modules and its repositories:
 * sign up with the emailed code, sign in, list the diffusers (none), claim one as the set-up flow does, list
 * again (one); a refused confirmation code; a control call coming back through the device-state feed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountAndDiffusersJobTest {

    /**
     * The one password every test account is created with and then signs in with, both inside
     * signUpAndSignIn.
     */
    private val password = "Secret-123"

    @Before
    fun setUp() {
        // The returned base URL goes into networkModule twice, so both URLs that MobileApiData
        // carries point at this server.
        val baseUrl = StandInServer.start()
        // As the app's FirebaseInitProvider does at start; the base module's Crashlytics needs it.
        val app = RuntimeEnvironment.getApplication()
        // FirebaseApp's app list lives for the whole process, across tests, while Koin does not;
        // initializing the default app a second time throws, so only the first test initializes
        // it.
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        // startKoin throws if a Koin context is already running, so tearDown's stopKoin must run
        // after every test for the next setUp to succeed.
        startKoin {
            androidContext(app)
            modules(
                module { single(named("appId")) { "test-app" } },
                Com_daldevio_base_di_BaseKoinModule,
                Com_daldevio_aws_di_AwsKoinModule,
                getCom_daldevio_usersession_di_UserSessionKoinModule(),
                com_daldevio_websocket_di_WebSocketKoinModule,
                networkModule(MobileApiData(4, baseUrl, baseUrl), UserManager),
                // The datasources definitions these jobs use, as the generated DataSourcesKoinModule declares them.
                module {
                    // AuthRepository is a process-wide single and is used before any session
                    // exists, whereas the definitions below live only as long as a
                    // UserSessionScope scope.
                    single { AuthRepositoryImpl(get(), get(), get(), get()) } bind AuthRepository::class
                    // Scoped definitions are built on first use through session<T>() and dropped
                    // by closeScope in tearDown, so no diffuser list or feed state carries over
                    // from one test to the next; each get() is resolved by type from the modules
                    // above.
                    scope(named(UserSessionScope.SCOPE_NAME)) {
                        scoped<CarDataMediator> { CarDataMediatorImpl() }
                        scoped<FragranceRepository> { FragranceRepositoryImpl(get()) }
                        scoped<DeviceStateRepository> { DeviceStateRepositoryImpl(get(), get(), get(), get(), get(), get()) }
                        scoped<DeviceOnboardingRepository> { DeviceOnboardingRepositoryImpl(get(), get(), get()) }
                        scoped<DeviceControlRepository> { DeviceControlRepositoryImpl(get(), get(), get()) }
                    }
                },
            )
        }
    }

    @After
    fun tearDown() {
        // The guard keeps tearDown from opening a scope only to close it, as in the wrong-code
        // test, which never touches a session repository.
        if (!UserSessionScope.isClosed()) {
            // The observer is stopped through the scope while it still hands out this repository
            // instance; once closeScope has run, the same lookup would reach a different scope.
            UserSessionScope.getOrCreateScope().get<DeviceStateRepository>().stopDataObserver()
            UserSessionScope.closeScope()
        }
        // Signing out has to happen before stopKoin, because AwsUserManager is reached through
        // Koin.
        runBlocking { KoinPlatform.getKoin().get<AwsUserManager>().signOut() }
        stopKoin()
    }

    companion object {
        @JvmStatic
        @AfterClass
        fun stopServer() = StandInServer.stop()
    }

    private val auth get() = KoinPlatform.getKoin().get<AuthRepository>()
    /**
     * Resolves T in the user-session scope, which is created on the first call after sign-in.
     */
    private inline fun <reified T : Any> session(): T = UserSessionScope.getOrCreateScope().get()

    /** Signs up as the auth screens do (check email, confirm the emailed code, create the user), then signs in. */
    private suspend fun signUpAndSignIn(email: String): AuthEvent.LoginSuccessful {
        // A fresh email is expected to need confirmation; any other result fails here with a
        // ClassCastException.
        val check = auth.verifyEmailAccount(email) as VerifyEmailAccountResult.EmailConfirmationNeeded
        // The code the server recorded as sent to this address; the !! fails the test if none was
        // sent.
        val code = AccountStore.codeSentTo(email)!!
        // The same session id and code then authorise createEmailUser below.
        val confirmed = auth.confirmEmail(email, check.sessionId, code) as ConfirmEmailResult.CreateUser
        val created = auth.createEmailUser(
            CreateEmailAccountData(CreateEmailAccountAuthData(check.sessionId, code), email, password, "Ada", "Lovelace")
        )
        // Confirmation and creation have to describe the same user.
        assertEquals(confirmed.user.puraUserId, created.puraUserId)
        // The sign-in result carries the user whose puraUserId the claim below needs.
        return auth.signIn(email, password) as AuthEvent.LoginSuccessful
    }

    /** Claims a new wall diffuser as the home set-up flow does: preclaim, provisioning, onboard begin and finish. */
    private suspend fun claim(mac: String, userId: String) {
        val onboarding = session<DeviceOnboardingRepository>()
        // The MAC itself serves as the claiming token, and a token must come back.
        assertNotNull(onboarding.preclaimDevice(claimingToken = mac, modelCode = DiffuserModel.PURA_4.modelCode).accessToken)
        // Provisioning has to hand over a non-empty private key.
        assertTrue(onboarding.getDeviceProvisionData(mac).privateKey.isNotEmpty())
        // onboardBegin reports success as a Boolean; false fails the claim here.
        assertTrue(onboarding.onboardBegin(mac, "SN-$mac", "wall", DiffuserVersion(4, 0), DiffuserVersion(6, 1, 0), "Home Wi-Fi", userId))
        // The name "Office" given here is read back in the feed test, after an intensity change.
        onboarding.onboardFinish(mac, EmojiString("Office"), "office", DiffuserLocation(), "America/New_York", "LAV", "0")
    }

    /**
     * A fixed six-hex-digit prefix plus the last six hex digits of a random UUID, uppercased,
     * gives twelve hex digits, e.g. "A0B1C2" + "3F9A0C".
     */
    private fun newMac() = "A0B1C2" + UUID.randomUUID().toString().takeLast(6).uppercase()

    @Test
    fun signUpSignInAndListTheDiffusersBeforeAndAfterClaimingOne() = runBlocking {
        // The server outlives each test, so the address is unique every run.
        val email = "job-${UUID.randomUUID()}@example.com"
        val login = signUpAndSignIn(email)
        assertEquals(email, login.user.email)
        assertEquals("Ada", login.user.firstName)

        val state = session<DeviceStateRepository>()
        // The 20-second timeout turns a list that never arrives into a TimeoutException instead of
        // a hung test.
        assertEquals(emptyList<Any>(), state.getDiffusers().timeout(20, TimeUnit.SECONDS).blockingGet())

        val mac = newMac()
        claim(mac, login.user.puraUserId!!)

        val listed = state.getDiffusers().timeout(20, TimeUnit.SECONDS).blockingGet()
        // A claimed diffuser is listed under the MAC it was claimed with.
        assertEquals(listOf(mac), listed.map { it.diffuserId })
        assertTrue(listed.single() is HomeDiffuser)
    }

    @Test
    fun aWrongCodeAndAStaleSessionAreRefusedWithTheirOwnErrors() = runBlocking {
        val email = "code-${UUID.randomUUID()}@example.com"
        val check = auth.verifyEmailAccount(email) as VerifyEmailAccountResult.EmailConfirmationNeeded
        // Whichever of the two fixed codes differs from the one actually sent, so this code is
        // always wrong.
        val wrong = if (AccountStore.codeSentTo(email) == "000000") "111111" else "000000"

        val badCode = runCatching { auth.confirmEmail(email, check.sessionId, wrong) }.exceptionOrNull()
        assertTrue("$badCode", badCode is InvalidEmailVerificationCodeException)
        // A wrong code in a valid session is refused without reaching the limit.
        assertFalse((badCode as InvalidEmailVerificationCodeException).isLimitReached)

        val badSession = runCatching { auth.confirmEmail(email, "no-such-session", wrong) }.exceptionOrNull()
        assertTrue("$badSession", badSession is InvalidEmailVerificationCodeException)
        // An unknown session is refused with the same exception but with the limit flag set, which
        // is how the two cases are told apart.
        assertTrue((badSession as InvalidEmailVerificationCodeException).isLimitReached)
    }

    @Test
    fun aControlCallReachesTheCachedDiffuserThroughTheDeviceStateFeed() = runBlocking {
        val login = signUpAndSignIn("feed-${UUID.randomUUID()}@example.com")
        val mac = newMac()
        claim(mac, login.user.puraUserId!!)
        val state = session<DeviceStateRepository>()
        // Listing first means the repository holds the diffuser before the control call changes
        // it.
        assertEquals(listOf(mac), state.getDiffusers().timeout(20, TimeUnit.SECONDS).blockingGet().map { it.diffuserId })

        // Only intensity on the first bay changes; the wait below passes only once the feed brings
        // that change into the repository's copy.
        session<DeviceControlRepository>()
            .updateFragranceIntensity(mac, DiffuserBayType.FIRST_BAY, FragranceIntensity.STRONG, DefaultController(DiffuserBayType.FIRST_BAY))

        // The REST call answers before the change is pushed; the cached diffuser takes it from the feed.
        val updated = state.observeHomeDiffuser(mac)
            .filter { !it.isEmpty() && it.get().defaultSettings.bay1Intensity == FragranceIntensity.STRONG }
            .timeout(20, TimeUnit.SECONDS)
            .blockingFirst().get()
        // The name set at claim survives the pushed update, so the update changed the intensity
        // without losing the diffuser's other fields.
        assertEquals("Office", updated.diffuserName.name.value)
    }
}
