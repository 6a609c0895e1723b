package com.daldevio.devicesetup.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.core.os.bundleOf
import com.daldevio.aws.user.AwsUserManager
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.MobileApiData
import com.daldevio.base.utility.UserManager
import com.daldevio.datasources.mediator.CarDataMediatorImpl
import com.daldevio.datasources.repositories.AuthRepository
import com.daldevio.datasources.repositories.DeviceOnboardingRepository
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.datasources.repositories.FragranceRepository
import com.daldevio.datasources.repositories.impl.AuthRepositoryImpl
import com.daldevio.datasources.repositories.impl.DeviceOnboardingRepositoryImpl
import com.daldevio.datasources.repositories.impl.DeviceStateRepositoryImpl
import com.daldevio.datasources.repositories.impl.FragranceRepositoryImpl
import com.daldevio.devicesetup.args.DeviceSetupFragmentArgs
import com.daldevio.devicesetup.entity.DeviceSetupTypeEnum
import com.daldevio.devicesetup.entity.FragranceActionEnum
import com.daldevio.usersession.UserSessionScope
import com.google.firebase.FirebaseApp
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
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
import standin.signUpAndClaimOfficeDiffuser
import standin.server.StandInServer
import unnamed.CarDataMediator
import unnamed.networkModule

/**
 * Changing a bay's fragrance from the diffuser's settings: the set-up view model loads the diffuser from the stand-in
 * back end and sends a bay that holds a vial to the replace flow, an empty bay to the insert flow.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChangeFragranceRoutingJobTest {

    /**
     * The server starts first because its base URL feeds networkModule below; Firebase is
     * initialized only while the Robolectric application has no FirebaseApp yet.
     */
    @Before
    fun setUp() {
        val baseUrl = StandInServer.start()
        val app = RuntimeEnvironment.getApplication()
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        // Koin is started globally here, so tearDown's stopKoin must run before the next test's
        // setUp, or this second start fails.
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
                    // The proxy answers every analytics call with null, so no event is sent
                    // anywhere.
                    single<AnalyticsRepository> {
                        Proxy.newProxyInstance(AnalyticsRepository::class.java.classLoader, arrayOf(AnalyticsRepository::class.java)) { _, _, _ -> null } as AnalyticsRepository
                    }
                    // The datasources definitions this job uses, as the generated DataSourcesKoinModule declares them.
                    single { AuthRepositoryImpl(get(), get(), get(), get()) } bind AuthRepository::class
                    // Everything in this block lives until UserSessionScope.closeScope; the next
                    // getOrCreateScope builds new instances of each one.
                    scope(named(UserSessionScope.SCOPE_NAME)) {
                        scoped<CarDataMediator> { CarDataMediatorImpl() }
                        scoped<FragranceRepository> { FragranceRepositoryImpl(get()) }
                        scoped<DeviceStateRepository> { DeviceStateRepositoryImpl(get(), get(), get(), get(), get(), get()) }
                        scoped<DeviceOnboardingRepository> { DeviceOnboardingRepositoryImpl(get(), get(), get()) }
                    }
                },
            )
        }
    }

    /**
     * The session is torn down only while its scope is open; otherwise getOrCreateScope would
     * build a new scope just to close it. Stopping the data observer comes before closing the
     * scope, and signing out comes before stopKoin because it resolves AwsUserManager from Koin.
     */
    @After
    fun tearDown() {
        if (!UserSessionScope.isClosed()) {
            UserSessionScope.getOrCreateScope().get<DeviceStateRepository>().stopDataObserver()
            UserSessionScope.closeScope()
        }
        // signOut is a suspend function, so runBlocking holds the test thread until it finishes.
        runBlocking { KoinPlatform.getKoin().get<AwsUserManager>().signOut() }
        stopKoin()
    }

    companion object {
        @JvmStatic
        @AfterClass
        fun stopServer() = StandInServer.stop()
    }

    /**
     * Resolves T from the current session scope, opening a new scope when the last one was closed.
     */
    private inline fun <reified T : Any> session(): T = UserSessionScope.getOrCreateScope().get()

    /** Signs up and in, then claims a wall diffuser with lavender in its first bay and nothing in the second. */
    private fun signInWithOneDiffuser(): String {
        // The prefix "bays" goes into the new account's sign-up; the call returns the claimed
        // diffuser's mac.
        val mac = signUpAndClaimOfficeDiffuser("bays")
        // onboardBegin started the app's first list load, which the server may answer before the finish, and the finish's
        // feed record may come before the socket opens or the diffuser is cached: the job starts from a new session instead.
        session<DeviceStateRepository>().stopDataObserver()
        UserSessionScope.closeScope()
        return mac
    }

    @Test
    fun anOccupiedBayIsReplacedAndAnEmptyOneFilled() {
        val mac = signInWithOneDiffuser()
        // Polls until the session's DeviceStateRepository has cached the diffuser and its first
        // bay reports a fragrance; only then is the set-up opened, so routing sees the vial.
        waitFor("the diffuser with its lavender vial") {
            session<DeviceStateRepository>().getHomeDiffuser(mac).blockingGet().let { !it.isEmpty() && it.get().bays[DiffuserBayType.FIRST_BAY]?.fragrance != null }
        }

        // The first bay holds a vial, so the view model is expected to post on onReplaceFragrance,
        // and the bay's code "LAV" lands in fragranceLeftCode.
        val first = openSetup(mac, DiffuserBayType.FIRST_BAY)
        waitFor("the replace event") { first.onReplaceFragrance.value != null }
        assertEquals(FragranceActionEnum.REPLACE_FIRST, first.onReplaceFragrance.value!!.peekContent())
        assertEquals("LAV", first.deviceSetupEntity.fragranceLeftCode)

        // The second bay is empty: the event comes on onInsertFragrance, carrying REPLACE_SECOND
        // as its action.
        val second = openSetup(mac, DiffuserBayType.SECOND_BAY)
        waitFor("the insert event") { second.onInsertFragrance.value != null }
        assertEquals(FragranceActionEnum.REPLACE_SECOND, second.onInsertFragrance.value!!.peekContent())
        // The empty bay must reach only the insert flow, so no replace event is posted as well.
        assertEquals(null, second.onReplaceFragrance.value)
    }

    @Test
    fun leavingTheAppWhileTheDiffuserLoadsKeepsTheSetup() {
        val mac = signInWithOneDiffuser()
        waitFor("the diffuser with its lavender vial") {
            session<DeviceStateRepository>().getHomeDiffuser(mac).blockingGet().let { !it.isEmpty() && it.get().bays[DiffuserBayType.FIRST_BAY]?.fragrance != null }
        }
        // The app goes to the background before the diffuser has loaded; the restored set-up loads it again.
        val saved = Bundle().also { openSetup(mac, DiffuserBayType.FIRST_BAY).onSaveInstanceState(it) }
        // The restored view model gets the saved state before its arguments, as a re-created
        // screen would, and then has to load the diffuser again.
        val restored = DeviceSetupViewModel(RuntimeEnvironment.getApplication()).apply { handleSavedInstanceState(saved) }
        // Same arguments and bundle key as openSetup, for the first bay.
        restored.handleArguments(bundleOf("com.daldevio.android.key.bundle_args" to DeviceSetupFragmentArgs(mac, DeviceSetupTypeEnum.CHANGE_FRAGRANCE, DiffuserBayType.FIRST_BAY)))
        waitFor("the replace event") { restored.onReplaceFragrance.value != null }
        assertEquals(FragranceActionEnum.REPLACE_FIRST, restored.onReplaceFragrance.value!!.peekContent())
    }

    /** As DeviceSetupFragment does: the view model reads the fragment's arguments. */
    private fun openSetup(mac: String, bay: DiffuserBayType) = DeviceSetupViewModel(RuntimeEnvironment.getApplication()).apply {
        // The arguments go under the same bundle key that the restored case in the second test
        // uses.
        handleArguments(bundleOf("com.daldevio.android.key.bundle_args" to DeviceSetupFragmentArgs(mac, DeviceSetupTypeEnum.CHANGE_FRAGRANCE, bay)))
    }

    /**
     * Each round idles the main looper so posted LiveData values arrive, then sleeps 50 ms so
     * network and feed threads can progress. For example, a condition that first holds after 2 s
     * takes about 40 rounds. The check fails with what after 25 s of wall-clock time.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 25_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
    }
}
