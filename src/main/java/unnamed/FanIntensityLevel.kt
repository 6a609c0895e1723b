package unnamed

import com.daldevio.bleapi.car.utility.BLECarDiffuserFanIntensity
import com.daldevio.bleapi.car.utility.getBLECarDiffuserFanIntensityByOrdinal

/**
 * The back end's fan level text for a car diffuser intensity level 0..3, e.g. 2 gives "0.5"; any
 * other level counts as off.
 */
fun Int.toFanIntensityLevel(): String =
    (getBLECarDiffuserFanIntensityByOrdinal() ?: BLECarDiffuserFanIntensity.OFF).fanIntensityValue.toString()
