package com.daldevio.scheduling.intuitiveschedules.setup

import android.app.Application
import com.daldevio.aws.user.AwsUserManager
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.entities.MobileApiData
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.UserManager
import com.daldevio.datasources.entity.CreateEmailAccountAuthData
import com.daldevio.datasources.entity.CreateEmailAccountData
import com.daldevio.datasources.entity.auth.AuthEvent
import com.daldevio.datasources.entity.auth.ConfirmEmailResult
import com.daldevio.datasources.entity.auth.VerifyEmailAccountResult
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.datasources.entity.diffuser.DiffuserLocation
import com.daldevio.datasources.entity.diffuser.DiffuserSchedule
import com.daldevio.datasources.mediator.CarDataMediatorImpl
import com.daldevio.datasources.repositories.AuthRepository
import com.daldevio.datasources.repositories.DeviceOnboardingRepository
import com.daldevio.datasources.repositories.DeviceSchedulesRepository
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.datasources.repositories.FragranceRepository
import com.daldevio.datasources.repositories.impl.AuthRepositoryImpl
import com.daldevio.datasources.repositories.impl.DeviceOnboardingRepositoryImpl
import com.daldevio.datasources.repositories.impl.DeviceSchedulesRepositoryImpl
import com.daldevio.datasources.repositories.impl.DeviceStateRepositoryImpl
import com.daldevio.datasources.repositories.impl.FragranceRepositoryImpl
import com.daldevio.datasources.usecase.ObserveNetworkStateUseCase
import com.daldevio.scheduling.common.usecase.DeleteAllSchedulesUseCase
import com.daldevio.scheduling.common.usecase.DeleteScheduleUseCase
import com.daldevio.scheduling.intuitiveschedules.overview.ObserveSchedulesOverviewDataUseCase
import com.daldevio.scheduling.intuitiveschedules.overview.OverviewScheduleUpdate
import com.daldevio.scheduling.intuitiveschedulesversion2.overview.calandarview.SchedulesCalendarViewModel
import unnamed.ContentState
import unnamed.SchedulesOverviewViewModel
import com.daldevio.usersession.UserSessionScope
import com.google.firebase.FirebaseApp
import java.lang.reflect.Proxy
import java.time.LocalTime
import java.util.UUID
import java.util.concurrent.TimeUnit
import com.daldevio.base.utility.Value
import kotlinx.coroutines.flow.last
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
import unnamed.CarDataMediator
import unnamed.networkModule

/**
 * The schedule set-up screen's edit and delete jobs against the stand-in server: an edit that overlaps another schedule
 * is refused and shown as conflicts, an over-midnight edit is saved, and a deleted schedule is gone from the diffuser;
 * the overview lists a schedule and pauses it; a block moved in the calendar is saved; delete-all empties the diffuser.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScheduleSetupJobsTest {

    @Before
    fun setUp() {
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
                // As the generated DataSourcesKoinModule and SchedulingKoinModule declare them.
                module {
                    // Analytics events are not looked at here.
                    single<AnalyticsRepository> { Proxy.newProxyInstance(AnalyticsRepository::class.java.classLoader, arrayOf(AnalyticsRepository::class.java)) { _, _, _ -> null } as AnalyticsRepository }
                    single { AuthRepositoryImpl(get(), get(), get(), get()) } bind AuthRepository::class
                    factory { ObserveNetworkStateUseCase(get()) }
                    factory { GetInitialScheduleSetupDataUseCase(getScope("userSessionId").get()) }
                    factory { ObserveScheduleDeltasUseCase(getScope("userSessionId").get()) }
                    factory { DeleteScheduleUseCase(getScope("userSessionId").get()) }
                    factory { ISCreateScheduleUseCase(getScope("userSessionId").get()) }
                    factory { ISCreateScheduleV3UseCase(getScope("userSessionId").get()) }
                    factory { ISUpdateScheduleUseCase(getScope("userSessionId").get()) }
                    factory { ObserveSchedulesOverviewDataUseCase(getScope("userSessionId").get()) }
                    scope(named(UserSessionScope.SCOPE_NAME)) {
                        scoped<CarDataMediator> { CarDataMediatorImpl() }
                        scoped<FragranceRepository> { FragranceRepositoryImpl(get()) }
                        scoped<DeviceStateRepository> { DeviceStateRepositoryImpl(get(), get(), get(), get(), get(), get()) }
                        scoped<DeviceOnboardingRepository> { DeviceOnboardingRepositoryImpl(get(), get(), get()) }
                        scoped<DeviceSchedulesRepository> { DeviceSchedulesRepositoryImpl(get(), get(), get()) }
                    }
                },
            )
        }
    }

    @After
    fun tearDown() {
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

    private inline fun <reified T : Any> session(): T = UserSessionScope.getOrCreateScope().get()

    /** Signs up and in as the auth screens do, then claims a wall diffuser as the home set-up flow does. */
    private fun signInWithOneDiffuser(): String = runBlocking {
        val auth = KoinPlatform.getKoin().get<AuthRepository>()
        val email = "schedules-${UUID.randomUUID()}@example.com"
        val check = auth.verifyEmailAccount(email) as VerifyEmailAccountResult.EmailConfirmationNeeded
        val code = AccountStore.codeSentTo(email)!!
        auth.confirmEmail(email, check.sessionId, code) as ConfirmEmailResult.CreateUser
        auth.createEmailUser(CreateEmailAccountData(CreateEmailAccountAuthData(check.sessionId, code), email, "Secret-123", "Ada", "Lovelace"))
        val login = auth.signIn(email, "Secret-123") as AuthEvent.LoginSuccessful
        val mac = "A0B1C2" + UUID.randomUUID().toString().takeLast(6).uppercase()
        val onboarding = session<DeviceOnboardingRepository>()
        onboarding.preclaimDevice(claimingToken = mac, modelCode = DiffuserModel.PURA_4.modelCode)
        onboarding.getDeviceProvisionData(mac)
        onboarding.onboardBegin(mac, "SN-$mac", "wall", DiffuserVersion(4, 0), DiffuserVersion(6, 1, 0), "Home Wi-Fi", login.user.puraUserId!!)
        onboarding.onboardFinish(mac, EmojiString("Office"), "office", DiffuserLocation(), "America/New_York", "LAV", "0")
        val state = session<DeviceStateRepository>()
        assertEquals(listOf(mac), state.getDiffusers().timeout(20, TimeUnit.SECONDS).blockingGet().map { it.diffuserId })
        waitFor("the device-state feed") { StandInServer.isFeedOpen(email) }
        mac
    }

    private fun entity(name: String, start: LocalTime, end: LocalTime, id: String? = null) = ScheduleSetupEntity(
        scheduleId = id, name = EmojiString(name), days = listOf(1, 3), startTime = start, endTime = end,
        intensity = FragranceIntensity.MEDIUM, lightSettings = DiffuserLightSettings.DEFAULT_LIGHT_SETTINGS,
        bayType = DiffuserBayType.FIRST_BAY,
    )

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
    }

    /** The diffuser's schedules as the app holds them (from the device-state feed). */
    private fun schedules(mac: String): Collection<DiffuserSchedule> =
        session<DeviceStateRepository>().getHomeDiffuser(mac).blockingGet().get().scheduling.schedules.values.filterNotNull()

    private fun openSetup(mac: String, entity: ScheduleSetupEntity) =
        ISScheduleSetupViewModel(RuntimeEnvironment.getApplication(), mac, entity).also { viewModel ->
            waitFor("set-up content, now ${viewModel.uiState.value}") { viewModel.uiState.value is ScheduleSetupUiState.ContentState }
        }

    /** Saves what the screen shows, as its save button does, and waits for the screen's answer. */
    private fun save(viewModel: ISScheduleSetupViewModel, entity: ScheduleSetupEntity) {
        val before = viewModel.uiState.value
        viewModel.saveSchedule(entity, AnalyticsAppFlow.ONBOARDING, { _, _ -> })
        waitFor("save answer") {
            val state = viewModel.uiState.value
            state is ScheduleSetupUiState.SavedState || state is ScheduleSetupUiState.ErrorState ||
                (state is ScheduleSetupUiState.ContentState && !state.isLoading && state != before)
        }
    }

    @Test
    fun anOverlappingEditIsRefusedAnOverMidnightOneIsSavedAndDeletingRemovesIt() {
        val mac = signInWithOneDiffuser()
        runBlocking {
            val repository = session<DeviceSchedulesRepository>()
            repository.createScheduleV3(mac, entity("Morning", LocalTime.of(8, 0), LocalTime.of(10, 0)).toDiffuserSchedule())
            repository.createScheduleV3(mac, entity("Noon", LocalTime.of(12, 0), LocalTime.of(14, 0)).toDiffuserSchedule())
        }
        waitFor("both listed") { schedules(mac).size == 2 }
        val noonId = schedules(mac).single { it.scheduleName?.value == "Noon" }.scheduleId!!

        val edit = openSetup(mac, entity("Noon", LocalTime.of(12, 0), LocalTime.of(14, 0), noonId))
        save(edit, entity("Noon", LocalTime.of(9, 0), LocalTime.of(11, 0), noonId))
        val refused = edit.uiState.value as ScheduleSetupUiState.ContentState
        assertTrue(refused.conflicts is ScheduleSetupConflicts.ScheduleConflicts)
        assertEquals(LocalTime.of(12, 0), schedules(mac).single { it.scheduleId == noonId }.startTime.asLocalTime())

        val lateEdit = openSetup(mac, entity("Noon", LocalTime.of(12, 0), LocalTime.of(14, 0), noonId))
        save(lateEdit, entity("Noon", LocalTime.of(23, 0), LocalTime.of(1, 0), noonId))
        assertEquals(ScheduleSetupUiState.SavedState, lateEdit.uiState.value)
        waitFor("over-midnight edit listed") {
            schedules(mac).single { it.scheduleId == noonId }.endTime.asLocalTime() == LocalTime.of(1, 0)
        }

        val delete = openSetup(mac, entity("Noon", LocalTime.of(23, 0), LocalTime.of(1, 0), noonId))
        delete.deleteSchedule()
        waitFor("deleted") { delete.uiState.value == ScheduleSetupUiState.SavedState }
        waitFor("gone from the list") { schedules(mac).none { it.scheduleId == noonId } }
        assertEquals(listOf("Morning"), schedules(mac).map { it.scheduleName?.value })
    }

    @Test
    fun theOverviewListsTheSchedulesAndPausesOne() {
        val mac = signInWithOneDiffuser()
        runBlocking {
            session<DeviceSchedulesRepository>().createScheduleV3(mac, entity("Morning", LocalTime.of(8, 0), LocalTime.of(10, 0)).toDiffuserSchedule())
        }
        waitFor("created") { schedules(mac).size == 1 }

        val overview = SchedulesOverviewViewModel(RuntimeEnvironment.getApplication())
        overview.observeDevice(mac, false)
        waitFor("listed in the overview") { (overview.uiStateFlow.value as? ContentState.Content)?.allSchedules?.size == 1 }
        val row = (overview.uiStateFlow.value as ContentState.Content).allSchedules.single()
        assertEquals("Morning", row.scheduleEntity.scheduleName?.value)

        overview.setScheduleEnabled(row, false)
        waitFor("paused on the diffuser") { schedules(mac).single().disabledUntil == -1L }
        waitFor("paused in the overview") {
            (overview.uiStateFlow.value as ContentState.Content).allSchedules.single().let { !it.isEnabled && !it.isLoading }
        }
        overview.disposeTasks()
    }

    @Test
    fun deleteAllRemovesEverySchedule() {
        val mac = signInWithOneDiffuser()
        runBlocking {
            val repository = session<DeviceSchedulesRepository>()
            repository.createScheduleV3(mac, entity("Morning", LocalTime.of(8, 0), LocalTime.of(10, 0)).toDiffuserSchedule())
            repository.createScheduleV3(mac, entity("Noon", LocalTime.of(12, 0), LocalTime.of(14, 0)).toDiffuserSchedule())
        }
        waitFor("both listed") { schedules(mac).size == 2 }

        val result = runBlocking { DeleteAllSchedulesUseCase(session()).run(DeleteAllSchedulesUseCase.Request(mac)).last() }
        assertTrue(result is Value)
        waitFor("none left") { schedules(mac).isEmpty() }
    }

    @Test
    fun aScheduleMovedInTheCalendarIsSaved() {
        val mac = signInWithOneDiffuser()
        val monday = entity("Morning", LocalTime.of(8, 0), LocalTime.of(10, 0)).copy(days = listOf(1))
        runBlocking { session<DeviceSchedulesRepository>().createScheduleV3(mac, monday.toDiffuserSchedule()) }
        waitFor("created") { schedules(mac).size == 1 }
        val id = schedules(mac).single().scheduleId!!

        val calendar = SchedulesCalendarViewModel(RuntimeEnvironment.getApplication())
        val reported = mutableListOf<OverviewScheduleUpdate>()
        val moved = monday.copy(scheduleId = id, startTime = LocalTime.of(9, 0), endTime = LocalTime.of(11, 0))
        calendar.checkUpdateScheduleFlow(null, moved, { _, update -> reported += update }, mac)

        waitFor("moved on the diffuser") { schedules(mac).single().startTime.asLocalTime() == LocalTime.of(9, 0) }
        waitFor("reported to the overview") { reported.isNotEmpty() }
        assertEquals(id, reported.single().scheduleId)
    }
}
