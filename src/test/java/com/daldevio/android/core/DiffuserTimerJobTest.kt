package com.daldevio.android.core

import android.app.Application
import com.daldevio.aws.user.AwsUserManager
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.entities.MobileApiData
import com.daldevio.base.utility.UserManager
import com.daldevio.datasources.entity.diffuser.TimerController
import com.daldevio.datasources.mediator.CarDataMediatorImpl
import com.daldevio.datasources.repositories.AuthRepository
import com.daldevio.datasources.repositories.DeviceControlRepository
import com.daldevio.datasources.repositories.DeviceOnboardingRepository
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.datasources.repositories.FragranceRepository
import com.daldevio.datasources.repositories.impl.AuthRepositoryImpl
import com.daldevio.datasources.repositories.impl.DeviceControlRepositoryImpl
import com.daldevio.datasources.repositories.impl.DeviceOnboardingRepositoryImpl
import com.daldevio.datasources.repositories.impl.DeviceStateRepositoryImpl
import com.daldevio.datasources.repositories.impl.FragranceRepositoryImpl
import com.daldevio.datasources.usecase.TuneTimerWifiUseCase
import com.daldevio.usersession.UserSessionScope
import com.google.firebase.FirebaseApp
import java.util.concurrent.TimeUnit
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
import unnamed.TimerCommand
import unnamed.networkModule

/**
 * The diffuser list's timer quick action: AppActionsViewModel asks for a one-hour timer on the first bay of a claimed
 * diffuser; the stand-in back end starts it and the diffuser's state (from the device-state feed) shows the timer running.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DiffuserTimerJobTest {

    @Before
    fun setUp() {
        // The returned base URL is used for both URLs in MobileApiData.
        val baseUrl = StandInServer.start()
        val app = RuntimeEnvironment.getApplication()
        // Firebase refuses to initialise a second default app, so initialisation runs only when
        // none exists yet.
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        startKoin {
            androidContext(app)
            // Order matters only where a later module overrides a definition. The first module
            // supplies the named appId string.
            modules(
                module { single(named("appId")) { "test-app" } },
                Com_daldevio_base_di_BaseKoinModule,
                Com_daldevio_aws_di_AwsKoinModule,
                getCom_daldevio_usersession_di_UserSessionKoinModule(),
                com_daldevio_websocket_di_WebSocketKoinModule,
                networkModule(MobileApiData(4, baseUrl, baseUrl), UserManager),
                // The datasources definitions this job uses, as the generated DataSourcesKoinModule declares them.
                module {
                    // A single instance lives outside the user session scope, so it survives
                    // closing that scope.
                    single { AuthRepositoryImpl(get(), get(), get(), get()) } bind AuthRepository::class
                    // factory builds a new use case on each request. Both dependencies are
                    // resolved from the scope with id userSessionId, so that scope must already
                    // exist.
                    factory { TuneTimerWifiUseCase(getScope("userSessionId").get(), getScope("userSessionId").get()) }
                    // These definitions live per user session. Closing the scope drops the
                    // repositories, and the next session creates fresh ones.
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
        // The isClosed check avoids creating a new scope just to tear it down.
        if (!UserSessionScope.isClosed()) {
            // The feed is stopped while its repository's scope is still open.
            UserSessionScope.getOrCreateScope().get<DeviceStateRepository>().stopDataObserver()
            UserSessionScope.closeScope()
        }
        // Signing out leaves no Cognito user behind for the next test's sign-up.
        runBlocking { KoinPlatform.getKoin().get<AwsUserManager>().signOut() }
        stopKoin()
    }

    companion object {
        @JvmStatic
        @AfterClass
        fun stopServer() = StandInServer.stop()
    }

    /**
     * Reified, so the requested type picks the scoped definition. It creates the scope if none is
     * open.
     */
    private inline fun <reified T : Any> session(): T = UserSessionScope.getOrCreateScope().get()

    /** Signs up and in as the auth screens do, then claims a wall diffuser as the home set-up flow does. */
    private fun signInWithOneDiffuser(): String = signUpAndClaimOfficeDiffuser("timer")

    @Test
    fun aTimerAskedForFromTheListRunsOnTheChosenBay() {
        val mac = signInWithOneDiffuser()
        val state = session<DeviceStateRepository>()
        // The 20-second timeout stops blockingGet from waiting forever. The assertion expects
        // exactly one diffuser, the one just claimed.
        assertEquals(listOf(mac), state.getDiffusers().timeout(20, TimeUnit.SECONDS).blockingGet().map { it.diffuserId })

        // Times are epoch seconds, so the timer spans one hour; for example, now = 1000 gives an
        // end of 4600.
        val now = System.currentTimeMillis() / 1000
        AppActionsViewModel(RuntimeEnvironment.getApplication())
            .requestTimerChange(mac, TimerCommand(now, now + 3600, DiffuserBayType.FIRST_BAY, FragranceIntensity.STRONG, false))

        val end = System.currentTimeMillis() + 20_000
        while (true) {
            // This runs the tasks posted to the main looper, so the view model's request and the
            // state updates get delivered.
            ShadowLooper.idleMainLooper()
            // get() throws if the diffuser is missing from the state.
            val controller = state.getHomeDiffuser(mac).blockingGet().get().activeController
            if (controller is TimerController) {
                assertEquals(DiffuserBayType.FIRST_BAY, controller.bayType)
                break
            }
            // The 20-second deadline's failure message reports the last controller it saw.
            check(System.currentTimeMillis() < end) { "timed out; active controller $controller" }
            Thread.sleep(50)
        }
    }
}
