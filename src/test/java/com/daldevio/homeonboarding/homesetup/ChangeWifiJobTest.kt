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

/** Changing the Wi-Fi of a set-up diffuser as MainActivity opens it (a class of its own: one Bluetooth set-up per JVM). */
@RunWith(StartRunner::class)
class ChangeWifiJobTest {

    /** The diffuser goes on advertising (on the radio's own thread) while the test runs. */
    private val advertiser = Executors.newSingleThreadScheduledExecutor()

    @After
    fun stop() {
        advertiser.shutdownNow()
        stopKoin()
    }

    @Test
    fun changingTheWifiOfASetUpDiffuserFindsThatDiffuser() {
        val (main, mac) = signedIn("changewifi")
        // The account's own diffuser is in reach, ready to be moved to another network.
        phoneNear(advertiser, HomeDiffuser(mac = mac))

        main.openDeviceChangeMyWifi(mac, DiffuserModel.PURA_4)
        waitFor(main, "that diffuser ready") { "Device ready to setup header" in texts(main) }
        assertTrue(main.supportFragmentManager.fragments.single() is HomeSetupFragment)
        // Only the diffuser whose Wi-Fi changes is offered; no other diffuser can be chosen.
        assertTrue(texts(main).toString(), "Different diffuser btn" !in texts(main))
    }
}
