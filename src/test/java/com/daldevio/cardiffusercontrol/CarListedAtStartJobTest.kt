/*
 * Starts the app signed in with a car claimed on the account, then polls the Compose semantics
 * tree until the car's image description appears. It then checks that the home diffuser's image
 * description is present as well. Each pass of the loop idles the activity, and the loop gives up
 * at a 20-second wall-clock deadline, so a slow start shows up as a failed assertion rather than a
 * hang.
 */
package com.daldevio.cardiffusercontrol

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.daldevio.android.StartRunner
import com.daldevio.android.diffuserlist.launchWithClaimedCarPro
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import standin.bledevice.CarDiffuser
import standin.idle
import standin.nodes
import standin.stopSessionAndKoin

/** A Car Pro claimed on the account (as its set-up registers it) is on the diffuser list, with the home diffuser, when the app next starts. */
@RunWith(StartRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CarListedAtStartJobTest {

    private val car = CarDiffuser()

    @After
    fun stop() = stopSessionAndKoin()

    @Test
    fun theAccountsCarIsListedAtTheNextStart() {
        val main = launchWithClaimedCarPro(car, "car-listed")

        // Collects every content description from every node, and it runs again on each call
        // because the tree keeps changing while the app loads.
        fun pictures() = main.nodes().flatMap { it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
        val carPro = main.getString(com.daldevio.base.R.string.cd_item_car_pro_diffuser_image)
        val end = System.currentTimeMillis() + 20_000
        while (carPro !in pictures() && System.currentTimeMillis() < end) main.idle()
        // The message lists every description found, so a failure shows what was on screen. The
        // check also runs after the deadline passes, so the timeout alone never throws.
        assertTrue(pictures().toString(), carPro in pictures() && main.getString(com.daldevio.base.R.string.cd_item_wall_v4_diffuser_image) in pictures())
    }
}
