/*
 * Runs a factory reset end to end against a local server started by StandInServer. AccountStore
 * creates and confirms accounts, and the AWS, user-session and network Koin modules point at the
 * server's base URL. setUp starts the server and Koin before each test and tearDown stops Koin,
 * while the server is stopped only once, after the whole class. The test signs in a new account,
 * claims a diffuser with DeviceSetupUseCase, and unclaims it through ResetDiffuserViewModel. After
 * the confirmed state, a second new account claims the same MAC again, which succeeds only if the
 * reset freed it.
 */
package com.daldevio.homeonboarding.homesetup.resetdiffuser.common

import android.app.Application
import com.daldevio.aws.auth.AwsAuthManager
import com.daldevio.aws.user.AwsUserManager
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.entities.MobileApiData
import com.daldevio.base.rx.Optional
import com.daldevio.base.utility.DefaultDispatcherProvider
import com.daldevio.base.utility.DispatcherProvider
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.ResourceProviderImpl
import com.daldevio.base.utility.UserManager
import com.daldevio.base.utility.Value
import com.daldevio.datasources.entity.DeviceDetailsEntity
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.datasources.repositories.impl.DeviceOnboardingRepositoryImpl
import com.daldevio.datasources.repositories.impl.DeviceSetupRepositoryImpl
import com.daldevio.datasources.usecase.UnclaimDeviceUseCase
import com.daldevio.datasources.utility.IdProvider
import com.daldevio.homeonboarding.homesetup.devicesetup.common.pairing.DeviceSetupUseCase
import io.reactivex.Single
import java.lang.reflect.Proxy
import java.util.UUID
import kotlinx.coroutines.flow.toList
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
 * Factory reset of a set-up diffuser against the stand-in server: the reset screen unclaims it, reports the reset
 * as confirmed, and the diffuser is free for another account.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResetDiffuserJobTest {

    /**
     * Filled by the analytics proxy with each logEvent argument.
     */
    private val events = mutableListOf<AnalyticsEvent>()

    @Before
    fun setUp() {
        // The returned URL fills both URL fields of MobileApiData below, so all API calls go to
        // this server.
        val baseUrl = StandInServer.start()
        val app = RuntimeEnvironment.getApplication()
        startKoin {
            androidContext(app)
            modules(
                module {
                    single(named("appId")) { "test-app" }
                    single<DispatcherProvider> { DefaultDispatcherProvider() }
                    single<ResourceProvider> { ResourceProviderImpl(app) }
                    // Records logEvent arguments and returns null for every analytics call.
                    single<AnalyticsRepository> { proxy { m, a -> if (m == "logEvent") events += a[0] as AnalyticsEvent; null } }
                    // A factory, so each resolution builds a fresh UnclaimDeviceUseCase over its
                    // own repository.
                    factory {
                        // No device-state feed in this test: the diffuser is not in the local state, so no geofence is touched.
                        val state = proxy<DeviceStateRepository> { m, _ -> if (m == "getHomeDiffuser") Single.just(Optional<Any>(null)) else null }
                        // The two bare proxies throw on any call, so the unclaim path must not use
                        // those two parameters.
                        UnclaimDeviceUseCase(DeviceSetupRepositoryImpl(get(), proxy(), proxy(), get(), IdProvider(), state))
                    }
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
        // JUnit needs @AfterClass on a static method, which @JvmStatic gives this companion
        // function.
        @JvmStatic
        @AfterClass
        fun stopServer() = StandInServer.stop()
    }

    /**
     * A random address makes each call a new account. The confirmation code comes from
     * AccountStore, and the non-null assertion fails if no code was sent.
     */
    private suspend fun signInNewAccount() {
        val email = "reset-${UUID.randomUUID()}@example.com"
        AccountStore.signUp(email, "Secret-123")
        AccountStore.confirmSignUp(email, AccountStore.codeSentTo(email)!!)
        KoinPlatform.getKoin().get<AwsAuthManager>().signIn(email, "Secret-123")
    }

    /**
     * Claims mac for the signed-in account: collects every emission of DeviceSetupUseCase, keeps
     * the Value ones, and requires exactly one, since single() throws otherwise. Its
     * initialDeviceSetupResult is then returned.
     */
    private suspend fun setUpDiffuser(mac: String) =
        DeviceSetupUseCase(DeviceOnboardingRepositoryImpl(KoinPlatform.getKoin().get(), proxy(), proxy()))
            .run(DeviceSetupUseCase.DeviceSetupRequest(DeviceDetailsEntity(deviceMacAddress = mac, hwVersion = DiffuserVersion(4, 0), fwVersion = DiffuserVersion(6, 1, 0), model = 1)))
            .toList().filterIsInstance<Value<DeviceSetupUseCase.DeviceSetupResponse>>().single()
            .responseValues.initialDeviceSetupResult

    @Test
    fun aFactoryResetUnclaimsTheDiffuser() = runBlocking {
        // Six random uppercase hex characters from a UUID keep the MAC from clashing with claims
        // left by earlier tests, since the server runs for the whole class.
        val mac = "A0B1C2" + UUID.randomUUID().toString().takeLast(6).uppercase()
        signInNewAccount()
        // The first account must own the diffuser before the reset is tried.
        assertTrue(setUpDiffuser(mac).success)

        val viewModel = ResetDiffuserViewModel(RuntimeEnvironment.getApplication())
        viewModel.unclaimDiffuser(mac, isFactoryReset = true)
        // Ten-second deadline for the confirmed state, polled every 20 ms while the main looper is
        // drained.
        val end = System.currentTimeMillis() + 10_000
        while (viewModel.uiState.value != ResetDiffuserUiState.DiffuserResetConfirmed) {
            check(System.currentTimeMillis() < end) { "timed out; state ${viewModel.uiState.value}" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertTrue(viewModel.isUnclaimed)
        // The reset must log exactly one analytics event.
        assertEquals(1, events.size)

        // Signs out the first account before a second one is created and signed in.
        KoinPlatform.getKoin().get<AwsUserManager>().signOut()
        signInNewAccount()
        // This second claim of the same MAC succeeds only because the reset unclaimed it.
        assertTrue(setUpDiffuser(mac).success)
        // Signs out so the next test does not start with this session.
        KoinPlatform.getKoin().get<AwsUserManager>().signOut()
    }

    /**
     * The default answer throws and names the method, so any unexpected call fails. Missing
     * arguments become an empty array.
     */
    private inline fun <reified T> proxy(crossinline answer: (String, Array<Any?>) -> Any? = { m, _ -> error("not used in this test: $m") }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, a -> answer(m.name, a ?: emptyArray()) } as T
}
