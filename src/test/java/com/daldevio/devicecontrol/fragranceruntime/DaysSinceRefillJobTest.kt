package com.daldevio.devicecontrol.fragranceruntime

import com.daldevio.android.StartRunner
import com.daldevio.base.R
import com.daldevio.devicecontrol.ControlScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import standin.signUpAndClaimOfficeDiffuserInNewSession
import standin.stopSessionAndKoin

/** The control screen's fragrance runtime sheet counts the days since the bay's vial went in: none for the vial put in at set-up. */
@RunWith(StartRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DaysSinceRefillJobTest {

    @After
    fun stop() = stopSessionAndKoin()

    @Test
    fun theVialPutInTodayHasRunNoDays() {
        val screen = ControlScreen(signUpAndClaimOfficeDiffuserInNewSession("refill-days"))
        val activity = screen.activity
        screen.waitFor("Lavender Fields")
        screen.tap(activity.getString(R.string.cd_diffuser_control_button_fragrance_runtime))
        val label = activity.getString(R.string.dialog_fragrance_runtime_fragrance_days_since_refill)
        screen.waitFor(label)

        val texts = screen.texts()
        assertEquals("0", texts[texts.indexOf(label) + 1])
    }
}
