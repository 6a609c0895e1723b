/*
 * Pairs a car diffuser connection button's status with the action run when it is clicked.
 */
package unnamed

import com.daldevio.bleapi.car.utility.BLECarDiffuserConnectionButtonCarStatusType

data class DiffuserConnectionButtonCarData(
    val diffuserConnectionButtonCarStatusType: BLECarDiffuserConnectionButtonCarStatusType,
    val onClick: () -> Unit
)
