package com.daldevio.devicesetup.viewmodel

import android.app.Application
import com.daldevio.aws.user.AwsUserManager
import com.daldevio.base.analytics.AnalyticsRepository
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
import com.daldevio.datasources.repositories.DeviceSetupRepository
import com.daldevio.datasources.repositories.impl.DeviceSetupRepositoryImpl
import com.daldevio.datasources.utility.IdProvider
import com.daldevio.devicesetup.selecttimezone.SelectTimezoneUiState
import com.daldevio.devicesetup.usecase.LoadTimezonesUseCase
import com.daldevio.devicesetup.usecase.SaveTimezoneUseCase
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
 * Choosing a claimed diffuser's time zone: the list opens on its current zone, and the chosen zone is stored by the
 * stand-in back end and comes back in the diffuser's state.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SelectTimezoneJobTest {

    @Before
    fun setUp() {
        // The base URL must exist before Koin starts, because networkModule below is built from
        // it.
        val baseUrl = StandInServer.start()
        val app = RuntimeEnvironment.getApplication()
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
                    single<AnalyticsRepository> {
                        Proxy.newProxyInstance(AnalyticsRepository::class.java.classLoader, arrayOf(AnalyticsRepository::class.java)) { _, _, _ -> null } as AnalyticsRepository
                    }
                    // The datasources definitions this job uses, as the generated DataSourcesKoinModule declares them.
                    single { AuthRepositoryImpl(get(), get(), get(), get()) } bind AuthRepository::class
                    // Both use cases are factories, so each get builds a new one; each resolves
                    // its dependency from the Koin scope with id "userSessionId" at that moment,
                    // and the view model is made only after sign-up.
                    factory { LoadTimezonesUseCase(getScope("userSessionId").get()) }
                    factory { SaveTimezoneUseCase(getScope("userSessionId").get()) }
                    scope(named(UserSessionScope.SCOPE_NAME)) {
                        scoped<CarDataMediator> { CarDataMediatorImpl() }
                        scoped<FragranceRepository> { FragranceRepositoryImpl(get()) }
                        scoped<DeviceStateRepository> { DeviceStateRepositoryImpl(get(), get(), get(), get(), get(), get()) }
                        scoped<DeviceOnboardingRepository> { DeviceOnboardingRepositoryImpl(get(), get(), get()) }
                        // Saving a time zone does not reach the geofences; that repository stays unused here.
                        scoped<DeviceSetupRepository> { DeviceSetupRepositoryImpl(get(), get(), unused(), get(), IdProvider(), get()) }
                    }
                },
            )
        }
    }

    @After
    fun tearDown() {
        // Closes the session only if it is open, stopping the feed before the scope goes; sign-out
        // must come before stopKoin, which it needs to resolve AwsUserManager.
        if (!UserSessionScope.isClosed()) {
            UserSessionScope.getOrCreateScope().get<DeviceStateRepository>().stopDataObserver()
            UserSessionScope.closeScope()
        }
        runBlocking { KoinPlatform.getKoin().get<AwsUserManager>().signOut() }
        stopKoin()
    }

    companion object {
        @JvmStatic
        @AfterClass
        fun stopServer() = StandInServer.stop()
    }

    /**
     * Returns T from the open session scope, creating a scope only if none is open.
     */
    private inline fun <reified T : Any> session(): T = UserSessionScope.getOrCreateScope().get()

    /** Signs up and in, then claims a wall diffuser set up in New York's time zone. */
    private fun signInWithOneDiffuser(): String = signUpAndClaimOfficeDiffuser("zone")

    @Test
    fun theChosenTimeZoneIsStoredForTheDiffuser() {
        val mac = signInWithOneDiffuser()
        val viewModel = SelectTimezoneViewModel(RuntimeEnvironment.getApplication())
        // The screen opens on the diffuser's current zone.
        viewModel.loadTimezones(false, "America/New_York")
        // Loading is done once the state is Loaded with a selected zone; the assert below then
        // checks that the selected zone is New York.
        waitFor("the time zones") { (viewModel.uiState.value as? SelectTimezoneUiState.Loaded)?.selectedZone != null }
        assertEquals("America/New_York", (viewModel.uiState.value as SelectTimezoneUiState.Loaded).selectedZone!!.timezone.id)

        // The selection changes only in the view model; saveTimezone then sends it for the
        // diffuser with this mac.
        viewModel.updateSelectedTimezone("America/Chicago")
        viewModel.saveTimezone(mac)

        // Saved shows only that the view model finished; the next wait checks that the diffuser
        // itself reports the new zone.
        waitFor("the save") { viewModel.uiState.value == SelectTimezoneUiState.Saved }
        waitFor("the diffuser's new zone") {
            // Passes only once the cached diffuser's scheduling reports Chicago, which requires
            // the server to have stored the zone and sent it back.
            session<DeviceStateRepository>().getHomeDiffuser(mac).blockingGet().let { !it.isEmpty() && it.get().scheduling.timezone.id == "America/Chicago" }
        }
    }

    /**
     * Any call on this proxy throws with the method's name, so an unexpected use fails the test.
     */
    private inline fun <reified T : Any> unused(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ -> error("not used: ${m.name}") } as T

    /**
     * Idles the main looper and sleeps 50 ms per round, failing after 25 s of wall-clock time with
     * the given description.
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
