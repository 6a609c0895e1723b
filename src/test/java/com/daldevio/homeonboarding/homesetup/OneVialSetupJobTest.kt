package com.daldevio.homeonboarding.homesetup

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.daldevio.android.ComposeScreen
import com.daldevio.android.StartRunner
import java.util.UUID
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import standin.bledevice.HomeDiffuser
import standin.click
import standin.idle
import standin.launchSignedInMain
import standin.mainFragment
import standin.nodes
import standin.server.Feed
import standin.server.State
import standin.server.jsonOf
import standin.stopSessionAndKoin
import standin.texts
import unnamed.R

/** The home set-up with one fragrance (a class of its own: one Bluetooth set-up per JVM). */
@RunWith(StartRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class OneVialSetupJobTest {

    /** The new diffuser goes on advertising (on the radio's own thread) while the test runs. */
    private val advertiser = Executors.newSingleThreadScheduledExecutor()

    @After
    fun stop() {
        advertiser.shutdownNow()
        stopSessionAndKoin()
    }

    /**
     * Pura 4 set up to its fragrance step, where the diffuser reports one vial, in bay 2: Continue asks whether to go on
     * with only one fragrance; going on there leads to set-up complete, and finishing to the named diffuser on the list.
     */
    @Test
    fun continueWithOneVialAsksThenGoesOnToTheList() {
        val newDiffuser = HomeDiffuser(mac = "A1B2C3" + UUID.randomUUID().toString().takeLast(6).uppercase())
        phoneNear(advertiser, newDiffuser)
        val (main, _) = launchSignedInMain("onevial")
        fun shown(text: String) = waitFor(main, "'$text'") { main.idle(); text in main.texts() }
        setUpToTheFragranceStep(main)
        val uid = State.owners.getValue(newDiffuser.mac)
        val device = State.userByUid(uid)!!.devices.getValue(newDiffuser.mac)
        device.add("bay2", jsonOf("code" to "CIT", "id" to State.newId(), "fragrance" to State.fragrances.getValue("CIT").deepCopy()))
        Feed.push(uid, newDiffuser.mac, "MODIFY", "DEVICE", device)
        // Continue is enabled once the step holds the vial.
        val next = main.getString(R.string.global_continue)
        waitFor(main, "'$next' enabled") {
            main.idle()
            main.nodes().any { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == next } == true &&
                generateSequence(node) { it.parent }.firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null }
                    ?.config?.contains(SemanticsProperties.Disabled) == false }
        }
        main.click(next)
        shown(main.getString(R.string.only_one_fragrance))
        ComposeScreen.tap(main, next) // the dialog's Continue (the last node that shows it)
        shown(main.getString(R.string.device_setup_success_header))
        main.click(main.getString(R.string.global_finish))

        waitFor(main, "the named diffuser on the list") { main.idle(); main.mainFragment() != null && "Den" in main.texts() }
    }
}
