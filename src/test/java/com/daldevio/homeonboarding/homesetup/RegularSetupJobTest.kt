package com.daldevio.homeonboarding.homesetup

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.daldevio.android.ComposeScreen.settle
import com.daldevio.android.ComposeScreen.tap
import com.daldevio.android.ComposeScreen.texts
import com.daldevio.android.StartRunner
import com.daldevio.android.core.MainActivity
import com.daldevio.base.utility.DiffuserModel
import java.time.Duration
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.daldevio.aws.user.AwsUserManager
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import org.koin.mp.KoinPlatform
import org.robolectric.Robolectric
import standin.AccountStore
import standin.server.State
import standin.signUpAndClaimOfficeDiffuser
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.bledevice.BleRadio
import standin.bledevice.HomeDiffuser
import com.daldevio.homeonboarding.regularsetup.connectdevice.ConnectBleDeviceFragment
import com.daldevio.homeonboarding.regularsetup.connectdevice.GetReadyFragment
import com.daldevio.homeonboarding.regularsetup.deviceposition.DevicePositionFragment
import com.daldevio.homeonboarding.regularsetup.selectnetwork.SelectNetworkBleFragment
import com.daldevio.homeonboarding.regularsetup.selectnetwork.EnterPasswordFragment
import com.daldevio.homeonboarding.regularsetup.deviceconfiguration.BleDeviceConfigFragment
import com.daldevio.homeonboarding.regularsetup.deviceconfiguration.FinishOnboardingFragment
import com.daldevio.homeonboarding.regularsetup.api.BleDeviceConfigService
import com.daldevio.devicesetup.fragment.DeviceSetupFragment
import unnamed.R

/** The older model's regular set-up as MainActivity opens it (a class of its own: one Bluetooth set-up per JVM). */
@RunWith(StartRunner::class)
class RegularSetupJobTest {

    /** The new diffuser goes on advertising (on the radio's own thread) while the test runs. */
    private val advertiser = Executors.newSingleThreadScheduledExecutor()

    @After
    fun stop() {
        advertiser.shutdownNow()
        stopKoin()
    }

    /**
     * The older model's regular set-up: position, get ready, the Bluetooth search finds and connects the new Pura 3, the
     * diffuser's own Wi-Fi scan lists its networks, the secured one takes its password, the configuration joins the
     * diffuser to it and claims it, and the set-up hands over to the diffuser's own set-up (adding scents).
     */
    @Test
    fun theOlderModelWalksTheRegularSetUpOntoTheHomeWifi() {
        val newDiffuser = HomeDiffuser(mac = "A1B2C3" + UUID.randomUUID().toString().takeLast(6).uppercase(), version = 3)
        phoneNear(advertiser, newDiffuser)
        val (main, _) = signedIn("regular")
        main.startDiffuserOnboarding(DiffuserModel.PURA_3)
        settle()
        fun shown() = main.supportFragmentManager.fragments.single().childFragmentManager.fragments.last()
        fun shownViews() = views(shown().requireView())
        assertTrue(shown() is DevicePositionFragment)
        press(shown().requireView(), main.getString(R.string.global_continue))
        assertTrue(shown() is GetReadyFragment)
        press(shown().requireView(), main.getString(R.string.fragment_get_ready_bluetooth_begin_setup))
        assertTrue(shown() is ConnectBleDeviceFragment)
        assertTrue(shownViews().toString(), main.getString(R.string.dialog_connect_pura_ble_searching) in shownViews())
        // The only new Pura 3 in reach is connected without asking, its details read over Bluetooth; a second later the
        // network step lists the networks the diffuser sees.
        until({ "not connected: ${shownViews()}" }) { main.getString(R.string.dialog_connect_pura_ble_diffuser_connected) in shownViews() }
        until({ "no networks: ${shownViews()}" }) { shown() is SelectNetworkBleFragment && "Home" in shownViews() }
        press(shown().requireView(), "Home")
        assertTrue(shown() is EnterPasswordFragment)
        find(shown().requireView()) { it is EditText }!!.let { (it as EditText).setText("correct horse") }
        press(shown().requireView(), main.getString(R.string.dialog_enter_network_password_connect))
        assertTrue(shown() is BleDeviceConfigFragment)
        // The system starts the configuration's foreground service (Robolectric only records the start).
        val start = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
            .first { it.component?.className == BleDeviceConfigService::class.java.name }
        Robolectric.buildService(BleDeviceConfigService::class.java, start).create().startCommand(0, 1)
        until({ "not configured: ${shownViews()}" }) { shown() is FinishOnboardingFragment }
        assertTrue(shownViews().toString(), main.getString(R.string.fragment_finish_onboarding_device_connected) in shownViews())
        assertEquals("Home", newDiffuser.connectedTo)
        assertTrue(State.owners[newDiffuser.mac] != null)
        press(shown().requireView(), main.getString(R.string.fragment_finish_onboarding_add_scents))
        assertTrue(main.supportFragmentManager.fragments.single() is DeviceSetupFragment)
    }
}
