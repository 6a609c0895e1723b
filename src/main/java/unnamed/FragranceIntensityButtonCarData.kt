/*
 * Pairs a car diffuser fan intensity with the action its button runs.
 */
package unnamed

import com.daldevio.bleapi.car.utility.BLECarDiffuserFanIntensity

data class FragranceIntensityButtonCarData(
    val fragranceIntensity: BLECarDiffuserFanIntensity,
    val onClick: () -> Unit
)
