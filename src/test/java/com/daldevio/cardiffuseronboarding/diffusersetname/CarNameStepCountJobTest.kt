package com.daldevio.cardiffuseronboarding.diffusersetname

import com.daldevio.android.StartRunner
import com.daldevio.base.R
import com.daldevio.cardiffuseronboarding.carSetupAtNameStep
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import standin.bledevice.CarDiffuser
import standin.waitFor

/** The car set-up's name step offers the car's default name with the characters still free for it (a name takes at most 15). */
@RunWith(StartRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CarNameStepCountJobTest {

    private val car = CarDiffuser()

    @After
    fun stop() = stopKoin()

    @Test
    fun theDefaultNameLeavesCharactersFree() {
        val main = carSetupAtNameStep(car, "car-name-count")

        val free = 15 - main.getString(R.string.car_pro_diffuser_set_name_default_name).length
        main.waitFor(main.resources.getQuantityString(R.plurals.input_text_remaining_characters, free, free))
        assertTrue("$free characters free", free >= 0)
    }
}
