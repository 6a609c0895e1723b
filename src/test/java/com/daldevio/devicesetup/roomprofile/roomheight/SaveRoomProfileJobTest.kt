/*
 * Runs SelectRoomHeightViewModel against real repository implementations, reached through a
 * network module pointed at the URL that StandInServer.start() returns. A save therefore goes out
 * through that stack and comes back through DeviceStateRepository. @Before starts the server and
 * Koin with the generated base, aws, user-session and websocket modules plus hand-written
 * datasource definitions whose repositories live in the user-session scope. @After stops the data
 * observer, closes that scope, signs out and stops Koin. The server is stopped once, after the
 * whole class. waitFor pumps the main looper until a condition holds.
 */
package com.daldevio.devicesetup.roomprofile.roomheight

import android.app.Application
import com.daldevio.aws.user.AwsUserManager
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.entities.MobileApiData
import com.daldevio.base.utility.UserManager
import com.daldevio.datasources.mediator.CarDataMediatorImpl
import com.daldevio.datasources.repositories.AuthRepository
import com.daldevio.datasources.repositories.DeviceOnboardingRepository
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.datasources.repositories.FragranceRepository
import com.daldevio.datasources.repositories.RoomProfilesRepository
import com.daldevio.datasources.repositories.impl.AuthRepositoryImpl
import com.daldevio.datasources.repositories.impl.DeviceOnboardingRepositoryImpl
import com.daldevio.datasources.repositories.impl.DeviceStateRepositoryImpl
import com.daldevio.datasources.repositories.impl.FragranceRepositoryImpl
import com.daldevio.datasources.repositories.impl.RoomProfilesRepositoryImpl
import com.daldevio.datasources.usecase.GetRoomProfilesDataUseCase
import com.daldevio.datasources.usecase.PostRoomProfilesDataUseCase
import com.daldevio.datasources.usecase.PostRoomProfilesExperimentUseCase
import com.daldevio.usersession.UserSessionScope
import com.google.firebase.FirebaseApp
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.loadKoinModules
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
 * The last step of editing a room profile from the diffuser settings: the height step saves the chosen room type,
 * size and height for the diffuser at the stand-in back end, which then reports the diffuser's new room type.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SaveRoomProfileJobTest {

    @Before
    fun setUp() {
        // The returned base URL is passed as both URLs of MobileApiData below.
        val baseUrl = StandInServer.start()
        val app = RuntimeEnvironment.getApplication()
        // Initialises Firebase only when no app exists yet, since initializing the default app a
        // second time would throw.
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
                        // Every analytics method answers null, so analytics has no effect.
                        Proxy.newProxyInstance(AnalyticsRepository::class.java.classLoader, arrayOf(AnalyticsRepository::class.java)) { _, _, _ -> null } as AnalyticsRepository
                    }
                    // The datasources definitions this job uses, as the generated DataSourcesKoinModule declares them.
                    single { AuthRepositoryImpl(get(), get(), get(), get()) } bind AuthRepository::class
                    // Each creation resolves the repository from the scope with id
                    // "userSessionId", so these factories work only while that scope exists.
                    factory { GetRoomProfilesDataUseCase(getScope("userSessionId").get()) }
                    factory { PostRoomProfilesDataUseCase(getScope("userSessionId").get()) }
                    // These are created on first get within the user-session scope and dropped
                    // when UserSessionScope.closeScope runs.
                    scope(named(UserSessionScope.SCOPE_NAME)) {
                        scoped<CarDataMediator> { CarDataMediatorImpl() }
                        scoped<FragranceRepository> { FragranceRepositoryImpl(get()) }
                        scoped<DeviceStateRepository> { DeviceStateRepositoryImpl(get(), get(), get(), get(), get(), get()) }
                        scoped<DeviceOnboardingRepository> { DeviceOnboardingRepositoryImpl(get(), get(), get()) }
                        scoped<RoomProfilesRepository> { RoomProfilesRepositoryImpl(get()) }
                    }
                },
            )
        }
    }

    @After
    fun tearDown() {
        // The data observer is stopped while the scope is still open, because afterwards
        // DeviceStateRepository can no longer be resolved from it.
        if (!UserSessionScope.isClosed()) {
            UserSessionScope.getOrCreateScope().get<DeviceStateRepository>().stopDataObserver()
            UserSessionScope.closeScope()
        }
        // Signs out through Koin's AwsUserManager before stopKoin, since afterwards Koin can
        // resolve nothing.
        runBlocking { KoinPlatform.getKoin().get<AwsUserManager>().signOut() }
        stopKoin()
    }

    companion object {
        @JvmStatic
        @AfterClass
        fun stopServer() = StandInServer.stop()
    }

    /**
     * Resolves T from the user-session scope, creating the scope when none is open.
     */
    private inline fun <reified T : Any> session(): T = UserSessionScope.getOrCreateScope().get()

    /** Signs up and in, then claims a wall diffuser named "Office". */
    private fun signInWithOneDiffuser(): String = signUpAndClaimOfficeDiffuser("profile")

    @Test
    fun theHeightStepSavesTheRoomProfile() {
        // The returned mac serves as the device id for the view model and the repository lookups.
        val mac = signInWithOneDiffuser()
        // The room type and size steps chose "bedroom" and its first size.
        val viewModel = SelectRoomHeightViewModel(RuntimeEnvironment.getApplication(), AnalyticsAppFlow.DIFFUSER_SETTINGS, "bedroom", "Office", mac, 1L)
        // The cast assumes the state is already Content when first polled. Any other state ends
        // the test with ClassCastException rather than waiting.
        waitFor("the heights") { (viewModel.uiState.value as SelectRoomHeightUIState.Content).heights.size > 1 }
        val heights = (viewModel.uiState.value as SelectRoomHeightUIState.Content).heights

        // The height is selected before the save is dispatched. The second test dispatches only
        // the save, with true as its last argument.
        viewModel.dispatcherViewAction(SelectRoomHeightViewAction.SelectRoomHeight(heights[1].value))
        viewModel.dispatcherViewAction(SelectRoomHeightViewAction.SaveRoomProfile(heights[1].value, heights, false))

        // The saved flag comes from the view model. The room type is then awaited separately from
        // DeviceStateRepository, where it arrives from the server's side.
        waitFor("the save") { (viewModel.uiState.value as SelectRoomHeightUIState.Content).roomProfileSaved }
        waitFor("the diffuser's new room type") {
            // isEmpty is checked before get(), so an absent diffuser keeps the loop waiting
            // instead of throwing.
            session<DeviceStateRepository>().getHomeDiffuser(mac).blockingGet().let { !it.isEmpty() && it.get().diffuserName.type == "bedroom" }
        }
    }

    @Test
    fun aPostTheServerReportsNotPostedIsNotSavedByTheExperiment() {
        val mac = signInWithOneDiffuser()
        // The real scoped repository. The test needs it in hand before loadKoinModules, so both
        // wrappers below can use it.
        val profiles = session<RoomProfilesRepository>()
        // The back end answers the profile post with success false; the experiment opt-in still succeeds.
        val notPosted = object : RoomProfilesRepository by profiles {
            // Answers every profile post with false without reaching the server. Every other
            // member delegates to profiles.
            override suspend fun postRoomProfiles(deviceId: String, size: Long?, height: Long?, name: String, type: String) = false
        }
        // These later factories replace setUp's definitions for the same types, so the view model
        // built next gets a post use case over notPosted.
        loadKoinModules(module {
            factory { PostRoomProfilesDataUseCase(notPosted) }
            factory { PostRoomProfilesExperimentUseCase(profiles) }
        })
        val viewModel = SelectRoomHeightViewModel(RuntimeEnvironment.getApplication(), AnalyticsAppFlow.DIFFUSER_SETTINGS, "bedroom", "Office", mac, 1L)
        waitFor("the heights") { (viewModel.uiState.value as SelectRoomHeightUIState.Content).heights.size > 1 }
        val heights = (viewModel.uiState.value as SelectRoomHeightUIState.Content).heights

        viewModel.dispatcherViewAction(SelectRoomHeightViewAction.SaveRoomProfile(heights[1].value, heights, true))

        // Waits for either outcome, an info message or the saved flag, so the assertion runs only
        // once the save has finished one way or the other.
        waitFor("the save's outcome") { viewModel.infoMessage.value != null || (viewModel.uiState.value as SelectRoomHeightUIState.Content).roomProfileSaved }
        assertFalse((viewModel.uiState.value as SelectRoomHeightUIState.Content).roomProfileSaved)
    }

    /**
     * Polls for up to 25 s, checking the condition before each round, then idling the main looper
     * and sleeping 50 ms. A condition that throws ends the wait at once.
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
