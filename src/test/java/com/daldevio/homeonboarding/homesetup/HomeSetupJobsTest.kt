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

// The home set-up job tests' shared steps: picking a model, search, connect and claim through to the named diffuser on the
// list (HomeSetupToListJobTest); changing a set-up diffuser's Wi-Fi (ChangeWifiJobTest); the older model's regular set-up
// (RegularSetupJobTest); the last steps (HomeSetupLastStepsTest); one Bluetooth set-up per JVM.

/** Lets the screens run until [condition] holds (at most about 40 seconds of the main looper's clock). */
internal fun waitFor(main: MainActivity, what: String, condition: () -> Boolean) {
    repeat(8) { if (condition()) return; settle() }
    check(condition()) { "no $what; shown: ${texts(main)}" }
}

/** A phone on the internet over Wi-Fi, allowed to use Bluetooth, with [diffusers] in reach and advertising. */
internal fun phoneNear(advertiser: ScheduledExecutorService, vararg diffusers: HomeDiffuser) {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)
    (app.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled = true
    val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
    val online = ShadowNetworkCapabilities.newInstance()
    shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
    BleRadio.install(app, *diffusers)
    advertiser.scheduleWithFixedDelay({ BleRadio.advertise(app, *diffusers) }, 300, 300, TimeUnit.MILLISECONDS)
}

/**
 * A new user (signed up and in, with the "Office" diffuser, whose id this returns) starts MainActivity, as
 * ComposeScreen.signedInMain does.
 */
internal fun signedIn(emailPrefix: String): Pair<MainActivity, String> {
    val mac = signUpAndClaimOfficeDiffuser(emailPrefix)
    val email = runBlocking { KoinPlatform.getKoin().get<AwsUserManager>().getCurrentUser()!!.email }
    FirebaseAuth.getInstance().signInWithCustomToken(AccountStore.issueCustomToken(AccountStore.accountFor(email)!!))
    return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle() } to mac
}

/** Runs the main looper in 100 ms steps until [condition] holds (at most 40 seconds); else fails with [what]. */
internal fun until(what: () -> String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 40_000
    while (!condition()) {
        check(System.currentTimeMillis() < end, what)
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
}

internal fun views(view: View): List<String> = if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) }
    else listOfNotNull((view as? TextView)?.text?.toString())

internal fun find(v: View, which: (View) -> Boolean): View? = if (which(v)) v
    else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), which) } }

/** Presses the button (or list row) that reads [text] in [view]. */
internal fun press(view: View, text: String) {
    val target = find(view) { it is TextView && it.hasOnClickListeners() && it.text.toString() == text }
    assertTrue(target?.performClick() ?: error("no '$text' in ${views(view)}"))
    settle()
}
