package com.daldevio.autodetect

import com.daldevio.android.StartRunner
import com.daldevio.homeonboarding.homesetup.HomeSetupFragment
import com.daldevio.homeonboarding.homesetup.phoneNear
import com.daldevio.homeonboarding.homesetup.waitFor
import java.util.UUID
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import standin.bledevice.HomeDiffuser
import standin.click
import standin.idle
import standin.launchSignedInMain
import standin.texts
import standin.server.State
import standin.stopSessionAndKoin
import unnamed.R

/** Diffusers tab -> "+" -> set up the nearby diffuser: once connected, the home set-up goes on for it (a class of its own: one Bluetooth set-up per JVM). */
@RunWith(StartRunner::class)
class AutoPairingSetupJobTest {

    /** The new diffuser goes on advertising (on the radio's own thread) while the test runs. */
    private val advertiser = Executors.newSingleThreadScheduledExecutor()

    @After
    fun stop() {
        advertiser.shutdownNow()
        stopSessionAndKoin()
    }

    @Test
    fun theConnectedDiffuserGoesOnToTheHomeSetUp() {
        val newDiffuser = HomeDiffuser(mac = "A1B2C3" + UUID.randomUUID().toString().takeLast(6).uppercase())
        phoneNear(advertiser, newDiffuser)
        val (main, _) = launchSignedInMain("autopairsetup")
        fun shown(text: String) = waitFor(main, "'$text'") { main.idle(); text in main.texts() }
        fun tap(text: String) { shown(text); main.click(text) }

        main.click(main.getString(R.string.fragment_rooms_add_diffuser))
        tap(main.getString(R.string.diffuser_list_empty_set_up_diffuser_button))
        // Plugged in and upright, then connected: the server lists it as the account's.
        shown(main.getString(R.string.device_upright_main_header))
        tap(main.getString(R.string.global_continue))
        shown(main.getString(R.string.dialog_connect_pura_ble_diffuser_connected))
        assertTrue(State.owners[newDiffuser.mac] != null)
        tap(main.getString(R.string.global_continue))

        // The home set-up opens for that diffuser, finds it again and goes on to its Wi-Fi.
        assertTrue(main.supportFragmentManager.fragments.toString(), main.supportFragmentManager.fragments.single() is HomeSetupFragment)
        shown(main.getString(R.string.device_ready_to_setup_header))
        tap(main.getString(R.string.global_continue))
        shown("Home")
    }
}
