package com.daldevio.scheduling.intuitiveschedules

import android.app.Application
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import com.daldevio.aws.user.AwsUserManager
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
import com.daldevio.scheduling.R
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity
import com.daldevio.scheduling.intuitiveschedules.setup.toDiffuserSchedule
import com.daldevio.usersession.UserSessionScope
import com.google.firebase.FirebaseApp
import java.lang.reflect.Proxy
import java.time.LocalTime
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
import org.koin.ksp.generated.com_daldevio_scheduling_common_di_SchedulingKoinModule
import org.koin.ksp.generated.com_daldevio_websocket_di_WebSocketKoinModule
import org.koin.ksp.generated.getCom_daldevio_usersession_di_UserSessionKoinModule
import org.koin.mp.KoinPlatform
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.AccountStore
import standin.server.StandInServer
import unnamed.CarDataMediator
import unnamed.SchedulesArgs
import unnamed.SchedulesNavigator
import unnamed.networkModule

/**
 * The schedules as the app opens them for a diffuser (SchedulesMainFragment): straight to the overview, which shows the
 * diffuser's schedules from the stand-in server, or first to the templates, whose graph takes no route argument.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SchedulesMainFragmentTest {

    class Host : FragmentActivity(), SchedulesNavigator {
        override fun openSchedules(diffuserId: String, skipSchedulesOverview: Boolean) {}
        override fun closeSchedules() {}
        override fun finishOnboardingSchedules() {}
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        val baseUrl = StandInServer.start()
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
                com_daldevio_scheduling_common_di_SchedulingKoinModule,
                module {
                    single<AnalyticsRepository> { Proxy.newProxyInstance(AnalyticsRepository::class.java.classLoader, arrayOf(AnalyticsRepository::class.java)) { _, _, _ -> null } as AnalyticsRepository }
                    single { AuthRepositoryImpl(get(), get(), get(), get()) } bind AuthRepository::class
                    factory { ObserveNetworkStateUseCase(get()) }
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
        // Crashlytics (started by the base module) would end the JVM on an uncaught error under Robolectric.
        Thread.setDefaultUncaughtExceptionHandler { _, _ -> }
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

    /** Signs up and in, then claims a wall diffuser, as the auth and home set-up flows do. */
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
        assertEquals(listOf(mac), session<DeviceStateRepository>().getDiffusers().timeout(20, TimeUnit.SECONDS).blockingGet().map { it.diffuserId })
        mac
    }

    private fun open(args: SchedulesArgs): FragmentActivity {
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, SchedulesMainFragment.newInstance(args))
            .commitNow()
        return activity
    }

    @Test
    fun theOverviewShowsTheDiffusersSchedules() {
        val mac = signInWithOneDiffuser()
        val everyDay = ScheduleSetupEntity(
            scheduleId = null, name = EmojiString("Morning"), days = (0..6).toList(), startTime = LocalTime.of(8, 0), endTime = LocalTime.of(10, 0),
            intensity = FragranceIntensity.MEDIUM, lightSettings = DiffuserLightSettings.DEFAULT_LIGHT_SETTINGS, bayType = DiffuserBayType.FIRST_BAY,
        )
        runBlocking { session<DeviceSchedulesRepository>().createScheduleV3(mac, everyDay.toDiffuserSchedule()) }

        val activity = open(SchedulesArgs(mac, DiffuserBayType.NONE, skipScheduleOverview = true))

        assertNotNull("the schedule in the overview", waitFor(activity) { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "Morning" } == true
        })
    }

    @Test
    fun openingTheSchedulesStartsAtTheTemplates() {
        val mac = signInWithOneDiffuser()

        val activity = open(SchedulesArgs(mac, DiffuserBayType.FIRST_BAY))

        val title = app.getString(R.string.schedules_templates_title)
        assertNotNull("the templates screen", waitFor(activity) { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == title } == true
        })
    }

    private fun waitFor(activity: FragmentActivity, match: (SemanticsNode) -> Boolean): SemanticsNode? {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            composeRoots(activity.window.decorView).forEach { root ->
                root.measureAndLayoutForTest()
                root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false).firstOrNull(match)?.let { return it }
            }
            Thread.sleep(10)
        }
        return null
    }

    private fun composeRoots(view: View): List<ViewRootForTest> = when {
        view is ViewRootForTest -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }
}
