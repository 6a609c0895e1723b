/*
 * Drives the room type and room size view models against StandInServer through the app's Koin
 * graph. setUp starts the server, then starts Koin with the generated modules and a few hand-bound
 * definitions. signIn creates and signs in a fresh account through AuthRepository, and the test
 * opens the user session scope before it builds any view model. waitFor pumps the Robolectric main
 * looper until a wanted state appears. tearDown runs in a set order: it stops the device-state
 * data observer, closes the session scope, signs the AWS user out while Koin can still resolve it,
 * then stops Koin; the server stops once, after the whole class.
 */
package com.daldevio.devicesetup.roomprofile.roomsize

import android.app.Application
import com.daldevio.aws.user.AwsUserManager
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.entities.MobileApiData
import com.daldevio.base.utility.UserManager
import com.daldevio.datasources.entity.CreateEmailAccountAuthData
import com.daldevio.datasources.entity.CreateEmailAccountData
import com.daldevio.datasources.entity.auth.AuthEvent
import com.daldevio.datasources.entity.auth.ConfirmEmailResult
import com.daldevio.datasources.entity.auth.VerifyEmailAccountResult
import com.daldevio.datasources.repositories.AuthRepository
import com.daldevio.datasources.mediator.CarDataMediatorImpl
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.datasources.repositories.FragranceRepository
import com.daldevio.datasources.repositories.RoomProfilesRepository
import com.daldevio.datasources.repositories.impl.DeviceStateRepositoryImpl
import com.daldevio.datasources.repositories.impl.FragranceRepositoryImpl
import com.daldevio.datasources.repositories.impl.AuthRepositoryImpl
import com.daldevio.datasources.repositories.impl.RoomProfilesRepositoryImpl
import com.daldevio.datasources.usecase.GetRoomProfilesDataUseCase
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.devicesetup.roomprofile.roomtype.SelectRoomTypeUIState
import com.daldevio.devicesetup.roomprofile.roomtype.SelectRoomTypeViewAction
import com.daldevio.devicesetup.roomprofile.roomtype.SelectRoomTypeViewModel
import org.junit.Assert.assertTrue
import com.daldevio.usersession.UserSessionScope
import com.google.firebase.FirebaseApp
import java.lang.reflect.Proxy
import java.util.UUID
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
import standin.AccountStore
import standin.server.StandInServer
import unnamed.CarDataMediator
import unnamed.networkModule

/**
 * The room profile steps: the room types come from the stand-in back end (after the "not selected" entry), the
 * diffuser's room type is preselected, and the size step offers that type's sizes; picking one enables "next".
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RoomTypeAndSizeJobTest {

    @Before
    fun setUp() {
        // This runs before Koin starts because networkModule below is built from the returned base
        // URL, which fills both URL slots of MobileApiData.
        val baseUrl = StandInServer.start()
        val app = RuntimeEnvironment.getApplication()
        // FirebaseApp.initializeApp throws if the default app already exists, so it only runs when
        // this Application has none yet.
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
                        // This is a dynamic proxy whose handler answers every call with null, so
                        // analytics calls do nothing.
                        Proxy.newProxyInstance(AnalyticsRepository::class.java.classLoader, arrayOf(AnalyticsRepository::class.java)) { _, _, _ -> null } as AnalyticsRepository
                    }
                    // The datasources definitions this job uses, as the generated DataSourcesKoinModule declares them.
                    single { AuthRepositoryImpl(get(), get(), get(), get()) } bind AuthRepository::class
                    // Because this is a factory, the use case is rebuilt on each request, and each
                    // time it resolves its repository from the Koin scope with id "userSessionId".
                    // That scope must therefore be open before a view model asks for the use case.
                    factory { GetRoomProfilesDataUseCase(getScope("userSessionId").get()) }
                    // The signed-in session starts the diffusers' data observer, so its repositories are bound too.
                    scope(named(UserSessionScope.SCOPE_NAME)) {
                        scoped<CarDataMediator> { CarDataMediatorImpl() }
                        scoped<FragranceRepository> { FragranceRepositoryImpl(get()) }
                        // Scoped definitions live only as long as the session scope; tearDown
                        // fetches this DeviceStateRepository from the scope to stop its data
                        // observer.
                        scoped<DeviceStateRepository> { DeviceStateRepositoryImpl(get(), get(), get(), get(), get(), get()) }
                        scoped<RoomProfilesRepository> { RoomProfilesRepositoryImpl(get()) }
                    }
                },
            )
        }
    }

    @After
    fun tearDown() {
        // This stops the observer while its repository can still be fetched from the open scope,
        // and only then closes the scope.
        if (!UserSessionScope.isClosed()) {
            UserSessionScope.getOrCreateScope().get<DeviceStateRepository>().stopDataObserver()
            UserSessionScope.closeScope()
        }
        // Sign-out comes before stopKoin because AwsUserManager is fetched from Koin.
        runBlocking { KoinPlatform.getKoin().get<AwsUserManager>().signOut() }
        stopKoin()
    }

    companion object {
        @JvmStatic
        @AfterClass
        fun stopServer() = StandInServer.stop()
    }

    /**
     * This walks the email sign-up path, and each cast acts as an assertion: a different result
     * type from the back end fails the test with a ClassCastException.
     */
    private fun signIn() = runBlocking {
        val auth = KoinPlatform.getKoin().get<AuthRepository>()
        // A random UUID gives each call a fresh address, so repeated runs against the same
        // AccountStore never reuse an account.
        val email = "room-${UUID.randomUUID()}@example.com"
        val check = auth.verifyEmailAccount(email) as VerifyEmailAccountResult.EmailConfirmationNeeded
        // The confirmation code is read back from AccountStore, and the !! throws if no code was
        // recorded for this address.
        val code = AccountStore.codeSentTo(email)!!
        auth.confirmEmail(email, check.sessionId, code) as ConfirmEmailResult.CreateUser
        auth.createEmailUser(CreateEmailAccountData(CreateEmailAccountAuthData(check.sessionId, code), email, "Secret-123", "Ada", "Lovelace"))
        auth.signIn(email, "Secret-123") as AuthEvent.LoginSuccessful
    }

    @Test
    fun theRoomTypeIsPreselectedAndItsSizesOffered() {
        signIn()
        // The signed-in user's session scope, which the app opens at sign-in; the room profiles come from it.
        UserSessionScope.getOrCreateScope()
        val app = RuntimeEnvironment.getApplication()

        // With "kitchen" passed in, the Content state below is expected to report "Kitchen" as
        // already selected.
        val types = SelectRoomTypeViewModel(app, AnalyticsAppFlow.ONBOARDING, "kitchen")
        waitFor("the room types") { types.uiState.value is SelectRoomTypeUIState.Content }
        val typeState = types.uiState.value as SelectRoomTypeUIState.Content
        assertEquals("Kitchen", typeState.selectedType)
        assertTrue(typeState.buttonEnabled)
        // The first entry is skipped here; roomTypes[0] is the entry selected next to clear the
        // choice.
        assertTrue(typeState.roomTypes.drop(1).map { it.name }.contains("Bedroom"))
        // Going back to the "not selected" entry disables the button again.
        types.dispatcherViewAction(SelectRoomTypeViewAction.RoomTypeSelected(typeState.roomTypes[0].name))
        assertEquals(false, (types.uiState.value as SelectRoomTypeUIState.Content).buttonEnabled)

        val sizes = SelectRoomSizeViewModel(app, AnalyticsAppFlow.ONBOARDING, "kitchen")
        // The list needs more than one size because the test selects index 1; until then the loop
        // keeps idling the looper.
        waitFor("the sizes") { (sizes.uiState.value as SelectRoomSizeUIState.Content).sizes.size > 1 }
        val sizeState = sizes.uiState.value as SelectRoomSizeUIState.Content
        assertEquals("Kitchen", sizeState.selectedRoomType)
        assertEquals(false, sizeState.buttonEnabled)
        sizes.dispatcherViewAction(SelectRoomSizeViewAction.SelectSize(sizeState.sizes[1]))
        val chosen = sizes.uiState.value as SelectRoomSizeUIState.Content
        assertEquals(sizeState.sizes[1], chosen.selectedSize)
        assertTrue(chosen.buttonEnabled)
    }

    /**
     * This polls the condition, idling the main looper before each 50 ms sleep so that work posted
     * to the main thread runs. After 25 s, check throws an IllegalStateException that names what
     * was awaited.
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
