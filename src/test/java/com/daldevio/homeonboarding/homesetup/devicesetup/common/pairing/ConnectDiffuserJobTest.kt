/*
 * Runs ConnectDeviceViewModel's connection check for a PURA_4 onboarding against a scripted
 * DeviceOnboardingController, with the claim going through DeviceSetupUseCase to StandInServer.
 * The controller's proxy answers the connection check, the BLE scan (one new PURA_4 with this
 * test's MAC and one PURA_PLUS) and the device-details read. Koin wires that controller,
 * null-answering analytics and BLE proxies, and the real AWS, session and network modules. The
 * test signs in a fresh account, starts the check, and pumps the main looper until the view
 * model's state is Connected, then checks which diffuser it holds.
 */
package com.daldevio.homeonboarding.homesetup.devicesetup.common.pairing

import android.app.Application
import com.daldevio.aws.auth.AwsAuthManager
import com.daldevio.aws.user.AwsUserManager
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.analytics.ScreenEvents.ConnectToPuraScreenEvent
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.entities.MobileApiData
import com.daldevio.base.utility.DefaultDispatcherProvider
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.DispatcherProvider
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.ResourceProviderImpl
import com.daldevio.base.utility.UserManager
import com.daldevio.base.utility.Value
import com.daldevio.bluetoothapi.blemanager.BleManager
import com.daldevio.datasources.entity.DeviceDetailsEntity
import com.daldevio.datasources.repositories.impl.DeviceOnboardingRepositoryImpl
import com.daldevio.homeonboarding.common.DeviceOnboardingController
import com.daldevio.homeonboarding.common.usecase.ConnectionCheckUseCase
import com.daldevio.homeonboarding.common.usecase.GetBleDeviceDetailsUseCase
import com.daldevio.homeonboarding.common.usecase.ScanBleDevicesUseCase
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.devicesetup.common.HomeDiffuserConnectionUiState
import io.reactivex.Observable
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
import unnamed.ScannedBleDevice
import unnamed.networkModule

/**
 * Search and connect during set-up: the connection check passes, the BLE scan finds one new diffuser of the chosen
 * model (and one of another model, which is not offered), its details are read over BLE and the stand-in server
 * claims it for the account.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConnectDiffuserJobTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own MAC; the scan and
     * details answers below both use it, and the test expects it back in the Connected state.
     */
    private val mac = "A0B1C2" + UUID.randomUUID().toString().takeLast(6).uppercase()

    /** The diffusers in BLE range, as the onboarding controller reports them from the scan and the device. */
    private val diffusersInRange = proxy<DeviceOnboardingController> { m, _ ->
        when (m) {
            "checkConnection" -> Observable.just(InProgress<ConnectionCheckUseCase.ConnectionCheckResponse>(), Value(ConnectionCheckUseCase.ConnectionCheckResponse()))
            "scanDevices" -> Observable.just(Value(ScanBleDevicesUseCase.ScanResponse(
                listOf(ScannedBleDevice("Pura-${mac.takeLast(4)}", -50, mac, DiffuserModel.PURA_4, 1)),
                emptyList(),
                listOf(ScannedBleDevice("Pura-0A0B", -70, "0A0B0C0D0A0B", DiffuserModel.PURA_PLUS, 3)),
            )))
            "getDeviceDetails" -> Observable.just(Value(GetBleDeviceDetailsUseCase.GetBleDeviceDetailsResponseValues(
                DeviceDetailsEntity(deviceMacAddress = mac, hwVersion = DiffuserVersion(4, 0), fwVersion = DiffuserVersion(6, 1, 0))
            )))
            else -> null
        }
    }

    @Before
    fun setUp() {
        // The server is started before Koin because its base URL goes into the network module
        // below.
        val baseUrl = StandInServer.start()
        val app = RuntimeEnvironment.getApplication()
        startKoin {
            androidContext(app)
            modules(
                module {
                    single(named("appId")) { "test-app" }
                    single<DispatcherProvider> { DefaultDispatcherProvider() }
                    // ResourceProviderImpl reads the application's real resources, while analytics
                    // and the BLE manager answer null to every call.
                    single<ResourceProvider> { ResourceProviderImpl(app) }
                    single<AnalyticsRepository> { proxy { _, _ -> null } }
                    single<BleManager> { proxy { _, _ -> null } }
                    // Bound as DeviceOnboardingController, the type the lambda returns, so
                    // whatever resolves that type gets the scripted check, scan and details
                    // answers.
                    single { diffusersInRange }
                    // factory builds a new use case on every resolution; its repository takes its
                    // first dependency from Koin, and both proxy() arguments keep the default
                    // answer, so any call on them throws.
                    factory { DeviceSetupUseCase(DeviceOnboardingRepositoryImpl(get(), proxy(), proxy())) }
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
        // @JvmStatic makes this static, as JUnit 4 requires of @AfterClass; the server is stopped
        // once after the class.
        @JvmStatic
        @AfterClass
        fun stopServer() = StandInServer.stop()
    }

    @Test
    fun theOneNewDiffuserOfTheModelIsConnectedAndClaimed() = runBlocking {
        // A random address makes a new account; the code AccountStore recorded confirms it, and !!
        // fails the test if none was recorded, before signing in through the Koin-provided
        // AwsAuthManager.
        val email = "connect-${UUID.randomUUID()}@example.com"
        AccountStore.signUp(email, "Secret-123")
        AccountStore.confirmSignUp(email, AccountStore.codeSentTo(email)!!)
        KoinPlatform.getKoin().get<AwsAuthManager>().signIn(email, "Secret-123")

        val viewModel = ConnectDeviceViewModel(RuntimeEnvironment.getApplication())
        // The flow names PURA_4, so of the two scanned diffusers the test expects the PURA_4 one,
        // with this test's MAC, to be connected.
        val flow = HomeSetupFlow.Onboarding(DiffuserModel.PURA_4)
        viewModel.startConnectionCheck(flow, ConnectToPuraScreenEvent(AnalyticsAppFlow.ONBOARDING, DiffuserSetupVersion.V4_ONBOARDING_V1))

        // Ten-second deadline for the whole check, scan, details read and claim.
        val end = System.currentTimeMillis() + 10_000
        // Polls instead of awaiting: each pass runs the main looper's pending work with
        // idleMainLooper, then sleeps 20 ms so work on other threads can move on; check throws
        // with the current state once the deadline passes.
        while (viewModel.diffuserSetupState.value !is HomeDiffuserConnectionUiState.Connected) {
            check(System.currentTimeMillis() < end) { "timed out; state ${viewModel.diffuserSetupState.value}" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        // The loop only exits on Connected, so this cast cannot fail.
        val connected = viewModel.diffuserSetupState.value as HomeDiffuserConnectionUiState.Connected
        // The scanned device and the details answer share the same MAC, so this one value ties the
        // state to the PURA_4 entry.
        assertEquals(mac, connected.deviceBleMacAddress)
        assertEquals(1, connected.diffuserDetail.model)
        // Leaves no signed-in session behind when Koin stops.
        KoinPlatform.getKoin().get<AwsUserManager>().signOut()
    }

    /**
     * The default answer throws, naming the method, for dependencies that must stay untouched;
     * Java's proxy passes null arguments to a method that takes none, so they become an empty
     * array before reaching answer.
     */
    private inline fun <reified T> proxy(crossinline answer: (String, Array<Any?>) -> Any? = { m, _ -> error("not used in this test: $m") }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, a -> answer(m.name, a ?: emptyArray()) } as T
}
