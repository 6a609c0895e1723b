/*
 * Runs the whole Wi-Fi configuration path on real BLE, crypto and onboarding classes: BleRadio
 * answers for the HomeDiffuser object, and the AWS, user-session and network modules talk to
 * StandInServer. Each test first signs up, signs in and claims the diffuser. connectWith then
 * builds ConnectingToWifiViewModel, waits for it to request a service, and starts
 * HomeSetupDiffuserConfigService through Robolectric, because nothing else starts services here.
 * The tests poll uiState and check which network the diffuser object reports joining. tearDown
 * signs out and stops Koin after each test, and the server is stopped once after the class.
 */
package com.daldevio.homeonboarding.homesetup.wificonfiguration.common

import android.Manifest
import android.app.Application
import android.content.Intent
import com.daldevio.aws.auth.AwsAuthManager
import com.daldevio.aws.user.AwsUserManager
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
import com.daldevio.base.utility.Preferences
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.ResourceProviderImpl
import com.daldevio.base.utility.UserManager
import com.daldevio.base.utility.Value
import com.daldevio.bluetoothapi.blemanager.BleManager
import com.daldevio.bluetoothapi.blemanager.RxBleManager
import com.daldevio.bluetoothapi.common.CryptoHelper
import com.daldevio.bluetoothapi.common.CryptoHelperImpl
import com.daldevio.bluetoothapi.common.entity.BleDeviceConfigStepEnum
import com.daldevio.datasources.entity.DeviceDetailsEntity
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.datasources.repositories.impl.DeviceOnboardingRepositoryImpl
import com.daldevio.datasources.repositories.impl.DeviceSetupRepositoryImpl
import com.daldevio.datasources.utility.IdProvider
import com.daldevio.homeonboarding.common.DeviceOnboardingController
import com.daldevio.homeonboarding.common.DeviceOnboardingControllerImpl
import com.daldevio.homeonboarding.common.WifiAccessPoint
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.api.HomeSetupDiffuserConfigController
import com.daldevio.homeonboarding.homesetup.api.HomeSetupDiffuserConfigService
import com.daldevio.homeonboarding.homesetup.api.HomeSetupDiffuserConfigUseCase
import com.daldevio.homeonboarding.homesetup.devicesetup.common.pairing.DeviceSetupUseCase
import com.daldevio.homeonboarding.homesetup.wificonfiguration.navigation.WifiConfigurationDestination
import io.reactivex.Single
import java.lang.reflect.Proxy
import java.util.UUID
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.AccountStore
import standin.bledevice.BleRadio
import standin.bledevice.HomeDiffuser
import standin.server.StandInServer
import unnamed.networkModule

/**
 * Sending the Wi-Fi of a new diffuser from the "connecting to Wi-Fi" screen: its view model starts the foreground
 * configuration service, which gives the stand-in diffuser the credentials over BluFi, preclaims it and sets its
 * Wi-Fi on the stand-in server; the screen then moves on. A wrong password is shown as a wrong password. Changing the
 * Wi-Fi of a set-up diffuser runs the same way without the preclaim.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WifiSetupServiceJobTest {

    /**
     * A random six-character suffix gives each test a diffuser address the server has not claimed
     * yet.
     */
    private val home = HomeDiffuser(mac = "A1B2C3" + UUID.randomUUID().toString().takeLast(6).uppercase())

    @Before
    fun setUp() {
        // Started before Koin, because networkModule is built from the base URL returned here.
        val baseUrl = StandInServer.start()
        val app = RuntimeEnvironment.getApplication()
        // Robolectric denies permissions that were not granted, so these are granted before any
        // Bluetooth scan or connect runs.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)
        // Installs the radio holding this diffuser before Koin and the BLE manager are set up.
        BleRadio.install(app, home)
        startKoin {
            androidContext(app)
            modules(
                module {
                    single(named("appId")) { "test-app" }
                    single<DispatcherProvider> { DefaultDispatcherProvider() }
                    single<ResourceProvider> { ResourceProviderImpl(app) }
                    single<AnalyticsRepository> { proxy { _, _ -> null } }
                    // Real schedulers run work on background threads, which is why the tests poll
                    // uiState.
                    single<RxSchedulerProvider> { BaseRxSchedulerProvider() }
                    // No flag service reachable: every flag keeps its default.
                    single<LaunchDarkly> {
                        // The Variation methods return their second argument, and
                        // observeFeatureFlag returns a flow that never emits.
                        proxy { m, a -> if (m.endsWith("Variation")) a[1] else if (m == "observeFeatureFlag") emptyFlow<Any>() else null }
                    }
                    single<CryptoHelper> { CryptoHelperImpl() }
                    single { Preferences(app) }
                    // The real BLE manager, which reaches the diffuser through the installed
                    // BleRadio.
                    single<BleManager> { RxBleManager(app) }
                    single<DeviceOnboardingController> { DeviceOnboardingControllerImpl() }
                    // A factory, so each resolution builds a new use case and controller. The
                    // device-state fake returns an empty Optional from getHomeDiffuser and null
                    // from every other method.
                    factory {
                        // No device-state feed in this test: starting its observer does nothing.
                        val state = proxy<DeviceStateRepository> { m, _ -> if (m == "getHomeDiffuser") Single.just(Optional<Any>(null)) else null }
                        // The two proxy() fakes in each repository throw on any call, so the tests
                        // fail if configuration reaches them.
                        HomeSetupDiffuserConfigUseCase(HomeSetupDiffuserConfigController(
                            get(),
                            DeviceOnboardingRepositoryImpl(get(), proxy(), proxy()),
                            DeviceSetupRepositoryImpl(get(), proxy(), proxy(), get(), IdProvider(), state),
                        ))
                    }
                },
                Com_daldevio_aws_di_AwsKoinModule,
                getCom_daldevio_usersession_di_UserSessionKoinModule(),
                networkModule(MobileApiData(4, baseUrl, baseUrl), UserManager),
            )
        }
    }

    @After
    fun tearDown() = runBlocking {
        // Runs inside runBlocking because signOut is called from a coroutine here. It comes before
        // stopKoin because the manager is resolved from Koin.
        KoinPlatform.getKoin().get<AwsUserManager>().signOut()
        stopKoin()
    }

    companion object {
        @JvmStatic
        @AfterClass
        fun stopServer() = StandInServer.stop()
    }

    /** Signs a new account in and lets it set up the diffuser (the step before this screen). */
    private fun signInAndSetUpDiffuser() = runBlocking {
        // A random address per call, so sign-up never collides with an account already on the
        // server.
        val email = "wifi-${UUID.randomUUID()}@example.com"
        // An account whose user record exists (the create-user step gives it its user id).
        AccountStore.signUp(email, "Secret-123").puid = UUID.randomUUID().toString()
        AccountStore.confirmSignUp(email, AccountStore.codeSentTo(email)!!)
        KoinPlatform.getKoin().get<AwsAuthManager>().signIn(email, "Secret-123")
        // toList collects the whole flow. filterIsInstance keeps only Value results, and single
        // throws unless exactly one arrives.
        val result = DeviceSetupUseCase(DeviceOnboardingRepositoryImpl(KoinPlatform.getKoin().get(), proxy(), proxy()))
            .run(DeviceSetupUseCase.DeviceSetupRequest(DeviceDetailsEntity(deviceMacAddress = home.mac, hwVersion = DiffuserVersion(4, 0), fwVersion = firmware(), model = 1)))
            .toList().filterIsInstance<Value<DeviceSetupUseCase.DeviceSetupResponse>>().single()
            .responseValues.initialDeviceSetupResult
        // Each test depends on this claim succeeding, since the configuration that follows works
        // on a claimed diffuser.
        assertTrue(result.success)
    }

    /** The screen's view model for [network] in [flow]; the service it asks for is started as the system would. */
    private fun connectWith(
        network: WifiAccessPoint,
        flow: HomeSetupFlow = HomeSetupFlow.Onboarding(DiffuserModel.PURA_4),
    ): ConnectingToWifiViewModel {
        val app = RuntimeEnvironment.getApplication()
        // Passes the diffuser's address and versions with rememberNetwork set to false.
        val args = WifiConfigurationDestination.WifiConfigurationArgs(
            home.mac, home.address, DiffuserVersion(4, 0), firmware(), network, rememberNetwork = false,
        )
        val viewModel = ConnectingToWifiViewModel(app, args, Intent(), flow)
        var serviceIntent: Intent? = null
        // nextStartedService removes and returns the next recorded service start, so the loop
        // stops at the first start request and keeps its intent.
        waitFor("the service start; state ${viewModel.uiState.value}") { serviceIntent = shadowOf(app).nextStartedService; serviceIntent != null }
        // Calls onCreate and then onStartCommand with flags 0 and start id 1, the calls the system
        // would make for a started service.
        Robolectric.buildService(HomeSetupDiffuserConfigService::class.java, serviceIntent).create().startCommand(0, 1)
        return viewModel
    }

    @Test
    fun theDiffuserGetsTheWifiAndTheScreenMovesOn() {
        signInAndSetUpDiffuser()

        // A secured network with a password.
        val viewModel = connectWith(WifiAccessPoint("Home", "correct horse", true, 80))

        // Connecting is the state this test waits for before checking which network the diffuser
        // joined.
        waitFor("the configuration to finish; state ${viewModel.uiState.value}") { viewModel.uiState.value == ConnectingToWifiUiState.Connecting }
        // The diffuser object records the network it joined. "Home" confirms the credentials
        // reached it.
        assertEquals("Home", home.connectedTo)
    }

    @Test
    fun aWrongPasswordIsShownAsAWrongPassword() {
        signInAndSetUpDiffuser()

        val viewModel = connectWith(WifiAccessPoint("Home", "wrong horse", true, 80))

        waitFor("the error; state ${viewModel.uiState.value}") { viewModel.uiState.value is ConnectingToWifiUiState.Error }
        // Expects both the error type and the configuration step it happened at, GET_WIFI_STATUS.
        assertEquals(ConnectingToWifiUiState.Error(ErrorType.WRONG_PASSWORD, BleDeviceConfigStepEnum.GET_WIFI_STATUS), viewModel.uiState.value)
        // Null means the diffuser never joined a network.
        assertNull(home.connectedTo)
    }

    @Test
    fun aSetUpDiffuserIsMovedToAnotherNetwork() {
        signInAndSetUpDiffuser()

        // An open network with no password, in the ChangeWifi flow for the diffuser claimed just
        // before.
        val viewModel = connectWith(WifiAccessPoint("Cafe", null, false, 35), HomeSetupFlow.ChangeWifi(home.mac, DiffuserModel.PURA_4))

        waitFor("the change to finish; state ${viewModel.uiState.value}") { viewModel.uiState.value == ConnectingToWifiUiState.Connecting }
        assertEquals("Cafe", home.connectedTo)
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        // Allows forty seconds, longer than the update tests, for the whole BLE and server
        // exchange.
        val end = System.currentTimeMillis() + 40_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /**
     * Splits the diffuser's firmware string on dots and takes the first three numbers, so "6.1.0"
     * becomes DiffuserVersion(6, 1, 0). Fewer than three parts, or a part that is not a number,
     * throws.
     */
    private fun firmware() = home.firmware.split(".").map(String::toInt).let { DiffuserVersion(it[0], it[1], it[2]) }

    /**
     * By default any call throws with its method name. Null argument arrays become empty arrays,
     * so answers can index arguments without a null check.
     */
    private inline fun <reified T> proxy(crossinline answer: (String, Array<Any?>) -> Any? = { m, _ -> error("not used in this test: $m") }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, a -> answer(m.name, a ?: emptyArray()) } as T
}
