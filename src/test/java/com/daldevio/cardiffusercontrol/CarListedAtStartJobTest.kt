package com.daldevio.cardiffusercontrol

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.daldevio.android.StartRunner
import com.daldevio.android.core.MainActivity
import com.daldevio.base.utility.Preferences
import com.daldevio.datasources.entity.OnboardCarDiffuser
import com.daldevio.datasources.repositories.CarDiffuserRepository
import com.daldevio.usersession.UserSessionScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.mp.KoinPlatform
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import standin.bledevice.CarDiffuser
import standin.closeSession
import standin.idle
import standin.nodes
import standin.signUpAndClaimOfficeDiffuser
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
        signUpAndClaimOfficeDiffuser("car-listed")
        runBlocking {
            UserSessionScope.getOrCreateScope().get<CarDiffuserRepository>().onboardCarDiffuser(
                OnboardCarDiffuser("27", car.address.replace(":", ""), car.firmware, car.hardware, "Road Trip", System.currentTimeMillis(), 0, "LAV", "R-7", car.serialNumber),
            )
        }
        closeSession()
        KoinPlatform.getKoin().get<Preferences>().introAlreadyShown = true
        ShadowChoreographer.setPaused(true)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        fun pictures() = main.nodes().flatMap { it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
        val carPro = main.getString(com.daldevio.base.R.string.cd_item_car_pro_diffuser_image)
        val end = System.currentTimeMillis() + 20_000
        while (carPro !in pictures() && System.currentTimeMillis() < end) main.idle()
        assertTrue(pictures().toString(), carPro in pictures() && main.getString(com.daldevio.base.R.string.cd_item_wall_v4_diffuser_image) in pictures())
    }
}
