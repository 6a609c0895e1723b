/*
 * Runs the diffuser claim and the firmware-update check against StandInServer with the real Koin
 * modules for auth, user session and networking. Each test signs up, confirms and signs in a fresh
 * account, then claims a fresh MAC through DeviceSetupUseCase over DeviceOnboardingRepositoryImpl.
 * One test then signs in a second account and expects the same MAC to be refused with 409; the
 * other asks GetOtaTargetStatusUseCase about the claimed diffuser at firmware 6.1.0. Koin is
 * rebuilt for every test, while the server is stopped once after the class.
 */
package com.daldevio.homeonboarding.homesetup.devicesetup.common.pairing

import android.app.Application
import com.daldevio.aws.auth.AwsAuthManager
import com.daldevio.aws.user.AwsUserManager
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.entities.MobileApiData
import com.daldevio.base.utility.DefaultDispatcherProvider
import com.daldevio.base.utility.DispatcherProvider
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.UserManager
import com.daldevio.base.utility.Value
import com.daldevio.datasources.entity.DeviceDetailsEntity
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.datasources.repositories.impl.DeviceOnboardingRepositoryImpl
import com.daldevio.homeonboarding.homesetup.updateinfo.common.GetOtaTargetStatusUseCase
import java.lang.reflect.Proxy
import java.util.UUID
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import standin.AccountStore
import standin.server.StandInServer
import unnamed.networkModule

/**
 * Against the stand-in server: claiming a new diffuser for the account (the set-up call after
 * pairing) - the first account gets it, a second is refused with the server's status code; and the
 * firmware-update check during set-up for that diffuser.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ClaimAndUpdateCheckJobsTest {

    @Before
    fun setUp() {
        // The server comes first because its base URL goes into the network module below.
        val baseUrl = StandInServer.start()
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(
                module {
                    single(named("appId")) { "test-app" }
                    single<DispatcherProvider> { DefaultDispatcherProvider() }
                },
                Com_daldevio_aws_di_AwsKoinModule,
                getCom_daldevio_usersession_di_UserSessionKoinModule(),
                networkModule(MobileApiData(4, baseUrl, baseUrl), UserManager),
            )
        }
    }

    /**
     * Koin is stopped after each test so the next setUp can start it again.
     */
    @After
    fun tearDown() = stopKoin()

    companion object {
        // @JvmStatic makes this a static method of the class, which JUnit 4 requires of
        // @AfterClass; the server is stopped once, after both tests.
        @JvmStatic
        @AfterClass
        fun stopServer() = StandInServer.stop()
    }

    private suspend fun signInNewAccount() {
        // A random address gives each call its own account, so the second sign-in in the first
        // test is a different owner; the code AccountStore recorded for the address confirms it,
        // and !! fails the test if none was recorded.
        val email = "claim-${UUID.randomUUID()}@example.com"
        AccountStore.signUp(email, "Secret-123")
        AccountStore.confirmSignUp(email, AccountStore.codeSentTo(email)!!)
        KoinPlatform.getKoin().get<AwsAuthManager>().signIn(email, "Secret-123")
    }

    /**
     * The first dependency comes from Koin; the other two are unused() proxies, so any call that
     * reaches them throws with the method's name, showing the claim and update paths here run
     * without them.
     */
    private fun repository() = DeviceOnboardingRepositoryImpl(KoinPlatform.getKoin().get(), unused<ResourceProvider>(), unused<DeviceStateRepository>())

    /**
     * Collects the whole flow, keeps the Value items and requires exactly one (single throws on
     * none or several), returning its initialDeviceSetupResult; the diffuser is declared as
     * hardware 4.0, firmware 6.1.0, model 1.
     */
    private suspend fun setUpDiffuser(mac: String) =
        DeviceSetupUseCase(repository())
            .run(DeviceSetupUseCase.DeviceSetupRequest(DeviceDetailsEntity(deviceMacAddress = mac, hwVersion = DiffuserVersion(4, 0), fwVersion = DiffuserVersion(6, 1, 0), model = 1)))
            .toList().filterIsInstance<Value<DeviceSetupUseCase.DeviceSetupResponse>>().single()
            .responseValues.initialDeviceSetupResult

    @Test
    fun aClaimedDiffuserIsRefusedToAnotherAccount() = runBlocking {
        // Six uppercased hex digits from a random UUID give a fresh MAC each run, for example
        // A0B1C2 followed by 3F9A1C.
        val mac = "A0B1C2" + UUID.randomUUID().toString().takeLast(6).uppercase()
        signInNewAccount()
        val first = setUpDiffuser(mac)
        assertTrue(first.success)

        // Signing out before the second sign-in makes the second claim come from the new account
        // only.
        KoinPlatform.getKoin().get<AwsUserManager>().signOut()
        signInNewAccount()
        val second = setUpDiffuser(mac)
        assertFalse(second.success)
        // The refusal comes back inside the result with the server's status code, not as an
        // exception from the flow.
        assertEquals(409, second.responseCode)
        // Leaves no signed-in session behind when Koin stops.
        KoinPlatform.getKoin().get<AwsUserManager>().signOut()
    }

    @Test
    fun aDiffuserOnTheLatestFirmwareNeedsNoUpdate() = runBlocking {
        val mac = "A0B1C2" + UUID.randomUUID().toString().takeLast(6).uppercase()
        signInNewAccount()
        // The claim comes first, so the update check is asked about a diffuser this account owns.
        assertTrue(setUpDiffuser(mac).success)
        // deviceVersion matches the 6.1.0 firmware declared at set-up; single again requires
        // exactly one Value from the flow.
        val status = GetOtaTargetStatusUseCase(repository())
            .run(GetOtaTargetStatusUseCase.OtaTargetRequest(deviceId = mac, deviceVersion = "6.1.0", firmwareType = 1, firmwareVariant = 610))
            .toList().filterIsInstance<Value<GetOtaTargetStatusUseCase.OtaTargetStatus>>().single().responseValues
        // A diffuser already at 6.1.0 gets no update.
        assertFalse(status.willOta)
        KoinPlatform.getKoin().get<AwsUserManager>().signOut()
    }

    /**
     * error throws IllegalStateException naming the method, so any unexpected use of these
     * dependencies fails the test.
     */
    private inline fun <reified T> unused(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ ->
        error("not used in this test: ${m.name}")
    } as T
}
