/*
 * Drives the firmware-update view model against StandInServer, with real AWS, user-session and
 * network Koin modules pointed at its base URL. Only the device-state repository is a Proxy fake,
 * and it answers just observeHomeDiffuser. setUp starts the server and Koin before each test,
 * tearDown stops Koin after it, and stopServer shuts the server down once after the class. The
 * test signs up, confirms and signs in a new account, claims the diffuser through
 * DeviceSetupUseCase, and then polls uiState until it reaches UpToDate.
 */
package com.daldevio.homeonboarding.homesetup.updateinfo.common

import android.app.Application
import com.daldevio.aws.auth.AwsAuthManager
import com.daldevio.aws.user.AwsUserManager
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.entities.MobileApiData
import com.daldevio.base.featureflags.LaunchDarkly
import com.daldevio.base.rx.BaseRxSchedulerProvider
import com.daldevio.base.rx.Optional
import com.daldevio.base.rx.RxSchedulerProvider
import com.daldevio.base.utility.DefaultDispatcherProvider
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.DispatcherProvider
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.ResourceProviderImpl
import com.daldevio.base.utility.UserManager
import com.daldevio.base.utility.Value
import com.daldevio.datasources.entity.DeviceDetailsEntity
import com.daldevio.datasources.entity.diffuser.DiffuserInfo
import com.daldevio.datasources.entity.diffuser.DiffuserOtaInfo
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.entity.diffuser.OperatingEnv
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.datasources.repositories.impl.DeviceOnboardingRepositoryImpl
import com.daldevio.homeonboarding.homesetup.devicesetup.common.pairing.DeviceSetupUseCase
import io.reactivex.Observable
import java.lang.reflect.Proxy
import java.util.UUID
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.koin.ksp.generated.Com_daldevio_aws_di_AwsKoinModule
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
 * The firmware-update step of set-up, against the stand-in server: the new diffuser reports its firmware through the
 * device-state feed, the step asks the server for an update and, as none is published, shows the diffuser up to date.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DiffuserUpdateJobTest {

    /**
     * Takes the last six characters of a random UUID and uppercases them. A UUID ending in
     * "9f3a1c" gives "A0B1C29F3A1C". Each run therefore claims an id the server has not seen, even
     * though the server keeps state until the class ends.
     */
    private val mac = "A0B1C2" + UUID.randomUUID().toString().takeLast(6).uppercase()

    /** The device-state feed: the diffuser as it reports itself after joining Wi-Fi. */
    private val feed = proxy<DeviceStateRepository> { m, _ ->
        if (m != "observeHomeDiffuser") error("not used: $m")
        // Emits one report and completes. Its hardware and firmware versions match those the test
        // claims the diffuser with, and any method other than observeHomeDiffuser throws.
        Observable.just(Optional(HomeDiffuser(
            diffuserId = mac,
            isOnline = true,
            info = DiffuserInfo(DiffuserVersion(4, 0), DiffuserVersion(6, 1, 0), OperatingEnv.UNKNOWN),
            otaInfo = DiffuserOtaInfo(otaVersion = 610, diffuserVersion = "6.1.0"),
        )))
    }

    @Before
    fun setUp() {
        // Started before Koin because networkModule is built from the base URL returned here.
        val baseUrl = StandInServer.start()
        val app = RuntimeEnvironment.getApplication()
        startKoin {
            androidContext(app)
            modules(
                module {
                    single(named("appId")) { "test-app" }
                    single<DispatcherProvider> { DefaultDispatcherProvider() }
                    // Real schedulers run work on background threads, which is why the test polls
                    // uiState rather than reading it once.
                    single<RxSchedulerProvider> { BaseRxSchedulerProvider() }
                    single<ResourceProvider> { ResourceProviderImpl(app) }
                    // Every analytics call is accepted and returns null.
                    single<AnalyticsRepository> { proxy { _, _ -> null } }
                    // No flag service reachable: every flag keeps its default.
                    single<LaunchDarkly> {
                        // The Variation methods return their second argument, and
                        // observeFeatureFlag returns a flow that never emits.
                        proxy { m, a -> if (m.endsWith("Variation")) a[1] else if (m == "observeFeatureFlag") emptyFlow<Any>() else null }
                    }
                    // A factory, so each resolution builds a new use case, all of them reading the
                    // same single-report feed.
                    factory { ObserveDiffuserOtaUseCase(feed) }
                    // The first repository dependency comes from Koin. The two proxy() fakes throw
                    // on any call, so the test fails if the OTA status lookup touches them.
                    factory { GetOtaTargetStatusUseCase(DeviceOnboardingRepositoryImpl(get(), proxy(), proxy())) }
                },
                Com_daldevio_aws_di_AwsKoinModule,
                getCom_daldevio_usersession_di_UserSessionKoinModule(),
                networkModule(MobileApiData(4, baseUrl, baseUrl), UserManager),
            )
        }
    }

    @After
    fun tearDown() = stopKoin()

    companion object {
        // JUnit 4 requires @AfterClass methods to be static, and @JvmStatic makes this companion
        // function static.
        @JvmStatic
        @AfterClass
        fun stopServer() = StandInServer.stop()
    }

    @Test
    fun aDiffuserOnTheLatestFirmwareIsShownUpToDate() = runBlocking {
        // A random address per run, so sign-up never collides with an earlier account on the
        // server.
        val email = "update-${UUID.randomUUID()}@example.com"
        AccountStore.signUp(email, "Secret-123")
        // codeSentTo must have a code recorded for this email, otherwise !! throws.
        AccountStore.confirmSignUp(email, AccountStore.codeSentTo(email)!!)
        KoinPlatform.getKoin().get<AwsAuthManager>().signIn(email, "Secret-123")
        // toList collects the whole flow. filterIsInstance keeps only Value results, and single
        // throws unless exactly one arrives.
        val claimed = DeviceSetupUseCase(DeviceOnboardingRepositoryImpl(KoinPlatform.getKoin().get(), proxy(), proxy()))
            .run(DeviceSetupUseCase.DeviceSetupRequest(DeviceDetailsEntity(deviceMacAddress = mac, hwVersion = DiffuserVersion(4, 0), fwVersion = DiffuserVersion(6, 1, 0), model = 1)))
            .toList().filterIsInstance<Value<DeviceSetupUseCase.DeviceSetupResponse>>().single()
        // The claim has to succeed before the update step runs, or the step has no claimed
        // diffuser to ask about.
        assertTrue(claimed.responseValues.initialDeviceSetupResult.success)

        val viewModel = DiffuserOtaUpdateViewModel(RuntimeEnvironment.getApplication(), mac, AnalyticsAppFlow.ONBOARDING, "4.0", DiffuserModel.PURA_4)

        // Gives the view model ten seconds to reach UpToDate before the loop fails.
        val end = System.currentTimeMillis() + 10_000
        while (viewModel.uiState.value != DiffuserOtaUpdateUiState.UpToDate) {
            check(System.currentTimeMillis() < end) { "timed out; state ${viewModel.uiState.value}" }
            // Runs tasks posted to the main looper so results from background threads can reach
            // uiState. The short sleep gives those threads time to advance.
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        // Signs the account out at the end of the test.
        KoinPlatform.getKoin().get<AwsUserManager>().signOut()
    }

    /**
     * By default any call throws with its method name. Null argument arrays become empty arrays,
     * so answers can index arguments without a null check.
     */
    private inline fun <reified T> proxy(crossinline answer: (String, Array<Any?>) -> Any? = { m, _ -> error("not used in this test: $m") }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, a -> answer(m.name, a ?: emptyArray()) } as T
}
