package com.daldevio.homeonboarding.homesetup

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.daldevio.android.ComposeScreen
import com.daldevio.android.ComposeScreen.settle
import com.daldevio.android.ComposeScreen.tap
import com.daldevio.android.ComposeScreen.texts
import com.daldevio.android.StartRunner
import com.daldevio.android.composeRoots
import com.daldevio.android.core.MainActivity
import com.daldevio.android.subtree
import com.daldevio.homeonboarding.homesetup.api.HomeSetupDiffuserConfigService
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
import standin.click
import standin.idle
import standin.nodes
import standin.texts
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
// list (HomeSetupToListJobTest, OneVialSetupJobTest); changing a set-up diffuser's Wi-Fi (ChangeWifiJobTest); the older model's regular set-up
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

/**
 * A Pura 4 from picking the model to its fragrance step (HomeSetupToListJobTest, OneVialSetupJobTest): search, connect and
 * claim, onto the home Wi-Fi; the room profile (bedroom, medium, 10 ft, named "Den"), the firmware check and the cover removal.
 */
internal fun setUpToTheFragranceStep(main: MainActivity) {
    fun shown(text: String) = waitFor(main, "'$text'") { main.idle(); text in main.texts() }
    fun tap(text: String) { shown(text); main.click(text) }
    /** A step's wheel is turned by a finger from [item] to the middle, then next. */
    fun pick(screen: String, item: String) {
        shown(screen)
        val target = main.nodes().first { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == item } == true }
        val wheel = generateSequence(target) { it.parent }.first { it.config.getOrNull(SemanticsActions.ScrollBy) != null }
        val view = main.window.decorView.composeRoots().first { root -> root.semanticsOwner.unmergedRootSemanticsNode.subtree().any { it.id == target.id } }.view
        val (x, from, to) = Triple(target.boundsInRoot.center.x, target.boundsInRoot.center.y, wheel.boundsInRoot.center.y)
        val start = SystemClock.uptimeMillis()
        fun touch(action: Int, y: Float, at: Long) = view.dispatchTouchEvent(MotionEvent.obtain(start, start + at, action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, from, 0)
        listOf(0.5f, 1f).forEachIndexed { i, part -> touch(MotionEvent.ACTION_MOVE, from + part * (to - from), 20L * (i + 1)); main.idle() }
        touch(MotionEvent.ACTION_UP, to, 5_000)
        main.idle()
        tap(main.getString(R.string.global_stepper_next))
    }

    main.startDiffuserOnboarding(DiffuserModel.PURA_4)
    shown(main.getString(R.string.device_ready_to_setup_header))
    tap(main.getString(R.string.global_continue))
    tap("Home")
    tap(main.getString(R.string.continue_btn_text))
    ComposeScreen.type(main, "correct horse")
    tap(main.getString(R.string.continue_btn))
    // The system starts the configuration's foreground service (Robolectric only records the start).
    val start = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
        .first { it.component?.className == HomeSetupDiffuserConfigService::class.java.name }
    Robolectric.buildService(HomeSetupDiffuserConfigService::class.java, start).create().startCommand(0, 1)
    shown(main.getString(R.string.connecting_to_wifi_connected_header))
    tap(main.getString(R.string.global_continue))

    pick(main.getString(R.string.room_type_title, "Pura 4"), "Bedroom")
    pick(main.getString(R.string.room_size_title, "Bedroom"), "Medium")
    pick(main.getString(R.string.room_height_title, "Bedroom"), "10 ft")
    shown(main.getString(R.string.set_diffuser_name_title, "Pura 4"))
    ComposeScreen.type(main, "Den")
    tap(main.getString(R.string.set_diffuser_name_button))

    shown(main.getString(R.string.diffuser_up_to_date_title))
    tap(main.getString(R.string.global_continue))
    shown(main.getString(R.string.cover_removal_education_plus_title))
    tap(main.getString(R.string.global_stepper_next))
    shown(main.getString(R.string.fragrance_setup_dont_see_fragrance_button))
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
