/*
 * Drives the away-mode view models against the HTTP server that StandInServer starts. setUp builds
 * a Koin graph from the generated modules plus hand-written datasource bindings. Each test then
 * signs up, claims one diffuser, and calls a view model, polling its uiState and the device-state
 * repository until the expected state arrives. Analytics calls are captured in events, so each
 * test can check which event keys were logged and in what order. tearDown stops the device-state
 * observer and closes the user session before signing out and stopping Koin; the server is started
 * in every setUp and stopped once after the class.
 */
package com.daldevio.awaymode.settings

import android.Manifest
import android.app.Application
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.AnalyticsRepository
import java.lang.reflect.Proxy
import androidx.work.Configuration
import androidx.work.WorkManager
import com.daldevio.awaymode.GetAwayModeSettingsUseCase
import com.daldevio.awaymode.locationsetup.AwayModeLocationSetupUiState.ConfirmedLocationState
import com.daldevio.awaymode.locationsetup.AwayModeLocationSetupViewModel
import com.daldevio.datasources.entity.Coordinates
import com.daldevio.datasources.entity.LocationRadius
import com.daldevio.datasources.geofencing.ChangeGeofencingStateUseCase
import com.daldevio.datasources.geofencing.GeofencingManagerImpl
import com.daldevio.datasources.geofencing.GeofencingRepositoryImpl
import com.daldevio.datasources.location.LocationManager
import com.daldevio.datasources.location.LocationManagerImpl
import com.daldevio.datasources.usecase.DeleteDiffuserLocationUseCase
import com.daldevio.awaymode.settings.AwayModeSettingsUiState.AwayModeSettings
import com.daldevio.aws.user.AwsUserManager
import com.daldevio.base.entities.MobileApiData
import com.daldevio.base.utility.UserManager
import com.daldevio.datasources.entity.diffuser.DiffuserLocation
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
import com.daldevio.usersession.UserSessionScope
import com.google.firebase.FirebaseApp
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
import org.koin.ksp.generated.com_daldevio_awaymode_di_AwayModeKoinModule
import org.koin.ksp.generated.Com_daldevio_base_di_BaseKoinModule
import org.koin.ksp.generated.com_daldevio_websocket_di_WebSocketKoinModule
import org.koin.ksp.generated.getCom_daldevio_usersession_di_UserSessionKoinModule
import org.koin.mp.KoinPlatform
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import unnamed.GeofencingManager
import unnamed.GeofencingRepository
import standin.signUpAndClaimOfficeDiffuser
import standin.server.StandInServer
import unnamed.CarDataMediator
import unnamed.networkModule

/**
 * Away mode on: the settings view model, given the diffuser's home location, asks for away mode; the stand-in back end
 * stores it and the diffuser's state (from the device-state feed) shows away mode on at that location.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AwayModeOnOffJobTest {

    /**
     * Filled by the analytics proxy below; JUnit creates a new instance for each test, so every
     * test starts with an empty list.
     */
    private val events = mutableListOf<AnalyticsEvent>()

    @Before
    fun setUp() {
        // The returned URL is given to networkModule as both API base URLs, so the app's network
        // calls go to this server.
        val baseUrl = StandInServer.start()
        val app = RuntimeEnvironment.getApplication()
        // Granted on the Robolectric application, so permission checks against it see fine and
        // background location as allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        // Work is queued but not run here: the location refresh it starts is a job of its own.
        if (!WorkManager.isInitialized()) WorkManager.initialize(app, Configuration.Builder().setExecutor {}.build())
        // Guarded because the default FirebaseApp may already exist in this process, and
        // initialising it a second time throws.
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        startKoin {
            androidContext(app)
            modules(
                module { single(named("appId")) { "test-app" } },
                Com_daldevio_base_di_BaseKoinModule,
                Com_daldevio_aws_di_AwsKoinModule,
                getCom_daldevio_usersession_di_UserSessionKoinModule(),
                com_daldevio_websocket_di_WebSocketKoinModule,
                com_daldevio_awaymode_di_AwayModeKoinModule,
                networkModule(MobileApiData(4, baseUrl, baseUrl), UserManager),
                // Analytics events are kept here instead of going to the analytics services.
                module {
                    // A dynamic proxy implements AnalyticsRepository without listing its methods.
                    // Only calls named logEvent are recorded, with their first argument taken as
                    // the event, and every call returns null.
                    single<AnalyticsRepository> {
                        Proxy.newProxyInstance(AnalyticsRepository::class.java.classLoader, arrayOf(AnalyticsRepository::class.java)) { _, m, a ->
                            if (m.name == "logEvent") events += a[0] as AnalyticsEvent; null
                        } as AnalyticsRepository
                    }
                },
                // The datasources definitions this job uses, as the generated DataSourcesKoinModule declares them.
                module {
                    // Application-wide singles and per-call factories. The use cases take their
                    // repositories from the scope with id userSessionId, so that scope must
                    // already exist when a use case is created.
                    single { AuthRepositoryImpl(get(), get(), get(), get()) } bind AuthRepository::class
                    single<LocationManager> { LocationManagerImpl(get()) }
                    single<GeofencingManager> { GeofencingManagerImpl(get(), get()) }
                    factory { GetAwayModeSettingsUseCase(getScope("userSessionId").get(), get()) }
                    factory { ChangeGeofencingStateUseCase(getScope("userSessionId").get(), getScope("userSessionId").get(), get()) }
                    factory { DeleteDiffuserLocationUseCase(getScope("userSessionId").get(), getScope("userSessionId").get()) }
                    // Scoped to the user session: each repository lives until
                    // UserSessionScope.closeScope. Within one session, the use cases and the
                    // tests' session() lookups therefore share one instance, such as one
                    // DeviceStateRepository.
                    scope(named(UserSessionScope.SCOPE_NAME)) {
                        scoped<CarDataMediator> { CarDataMediatorImpl() }
                        scoped<FragranceRepository> { FragranceRepositoryImpl(get()) }
                        scoped<DeviceStateRepository> { DeviceStateRepositoryImpl(get(), get(), get(), get(), get(), get()) }
                        scoped<DeviceOnboardingRepository> { DeviceOnboardingRepositoryImpl(get(), get(), get()) }
                        scoped<DeviceControlRepository> { DeviceControlRepositoryImpl(get(), get(), get()) }
                        scoped<GeofencingRepository> { GeofencingRepositoryImpl(get(), get(), get(), get(), get()) }
                    }
                },
            )
        }
    }

    @After
    fun tearDown() {
        // Skipped when no session was opened. Otherwise the device-state observer is stopped
        // before the scope closes, so its feed does not keep running into the next test.
        if (!UserSessionScope.isClosed()) {
            UserSessionScope.getOrCreateScope().get<DeviceStateRepository>().stopDataObserver()
            UserSessionScope.closeScope()
        }
        // Runs after the scope is closed but before stopKoin, because AwsUserManager is resolved
        // from Koin.
        runBlocking { KoinPlatform.getKoin().get<AwsUserManager>().signOut() }
        stopKoin()
    }

    /**
     * The server outlives individual tests; it is stopped only once, after the last test in the
     * class.
     */
    companion object {
        @JvmStatic
        @AfterClass
        fun stopServer() = StandInServer.stop()
    }

    /**
     * Resolves T from the current user-session scope, creating the scope if needed; this depends
     * on the Koin graph built in setUp.
     */
    private inline fun <reified T : Any> session(): T = UserSessionScope.getOrCreateScope().get()

    /** Signs up and in as the auth screens do, then claims a wall diffuser as the home set-up flow does. */
    private fun signInWithOneDiffuser(): String = signUpAndClaimOfficeDiffuser("away")

    @Test
    fun awayModeTurnedOnAtASetLocationIsStoredForTheDiffuser() {
        val mac = signInWithOneDiffuser()
        val state = session<DeviceStateRepository>()
        val location = DiffuserLocation(Coordinates(40.0, -105.0), LocationRadius.FIVE_HUNDRED_FT)
        val viewModel = AwayModeSettingsViewModel(RuntimeEnvironment.getApplication())
        // The settings screen first loads the diffuser's away mode: no location yet, so set-up is offered.
        viewModel.loadInitialData(mac)
        // waitFor keeps running the main looper, so the view model's posted work completes;
        // InitialSetup is expected because the newly claimed diffuser has no location.
        waitFor("initial set-up") { viewModel.uiState.value is AwayModeSettingsUiState.InitialSetup }
        // The location set-up screen hands back the chosen location.
        viewModel.setInitialData(location, isAwayModeActive = false)

        viewModel.onToggleAwayMode(mac, isEnableAwayMode = true, isRefreshAwayMode = false, diffuserLocation = location)

        // isChangingState false means the toggle's request has finished; the as? cast keeps the
        // loop polling while uiState is still another type.
        waitFor("the toggle to finish") { (viewModel.uiState.value as? AwayModeSettings)?.isChangingState == false }
        assertEquals(true, (viewModel.uiState.value as AwayModeSettings).isActive)
        // Reads the diffuser as the device-state repository now holds it: blockingGet waits for
        // the result, and get() takes the diffuser out of it.
        val awayMode = state.getHomeDiffuser(mac).blockingGet().get().awayMode
        assertEquals(true, awayMode.isActive)
        assertEquals(location.coordinates, awayMode.location?.coordinates)
        // Exactly one event: the toggle logs Away Mode Set, and nothing else reaches the analytics
        // proxy during this test.
        assertEquals(listOf("Away Mode Set"), events.map { it.key })
    }

    @Test
    fun removingTheLocationClearsItFromTheDiffuser() {
        // Removal is tested only after away mode is on with a location, so there is a stored
        // location to clear.
        val mac = signInWithOneDiffuser()
        val location = DiffuserLocation(Coordinates(40.0, -105.0), LocationRadius.FIVE_HUNDRED_FT)
        val viewModel = AwayModeSettingsViewModel(RuntimeEnvironment.getApplication())
        viewModel.loadInitialData(mac)
        waitFor("initial set-up") { viewModel.uiState.value is AwayModeSettingsUiState.InitialSetup }
        viewModel.setInitialData(location, isAwayModeActive = false)
        viewModel.onToggleAwayMode(mac, isEnableAwayMode = true, isRefreshAwayMode = false, diffuserLocation = location)
        waitFor("the toggle to finish") { (viewModel.uiState.value as? AwayModeSettings)?.isChangingState == false }

        viewModel.onRemoveLocation(mac)

        // The screen goes back to set-up only once the device-state feed shows the diffuser without a location.
        waitFor("set-up again") { viewModel.uiState.value is AwayModeSettingsUiState.InitialSetup }
        // A null location shows that the repository's copy was updated too, not only the screen
        // state.
        assertEquals(null, session<DeviceStateRepository>().getHomeDiffuser(mac).blockingGet().get().awayMode.location)
    }

    @Test
    fun aLocationChosenInTheLocationSetUpIsStoredForTheDiffuser() {
        val mac = signInWithOneDiffuser()
        val coordinates = Coordinates(40.0, -105.0)
        val viewModel = AwayModeLocationSetupViewModel(RuntimeEnvironment.getApplication())
        // "Use current location": the coordinates are looked up and shown as the chosen location.
        viewModel.onUseCurrentLocation(mac, coordinates)
        waitFor("the chosen location") { viewModel.uiState.value is ConfirmedLocationState }
        val location = (viewModel.uiState.value as ConfirmedLocationState).location

        viewModel.onSaveNewLocation(mac, isAwayModeActive = true, newLocation = location, isInitialSetup = true)

        // This is a plain cast, not as?: if the state stops being ConfirmedLocationState after the
        // save, it throws instead of waiting until the time-out.
        waitFor("the save to finish") { (viewModel.uiState.value as ConfirmedLocationState).isSuccess }
        val awayMode = session<DeviceStateRepository>().getHomeDiffuser(mac).blockingGet().get().awayMode
        assertEquals(true, awayMode.isActive)
        assertEquals(coordinates, awayMode.location?.coordinates)
        // Order matters here: choosing the location logs first, then saving logs the location and
        // then away mode.
        assertEquals(listOf("Location Selected", "Location Set", "Away Mode Set"), events.map { it.key })
    }

    /**
     * Polls for up to 25 s. Each pass runs the main looper's pending tasks, then sleeps 50 ms so
     * work on other threads can progress. Once the time is up, check throws, naming what was
     * awaited.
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
