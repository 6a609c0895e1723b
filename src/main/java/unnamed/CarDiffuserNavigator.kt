/*
 * Joins the general screen navigator with the car control navigator and adds one entry point into
 * car control.
 */
package unnamed

import com.daldevio.cardiffusercontrol.main.navigation.DoOnInitialConnection
import com.daldevio.cardiffusercontrol.utility.CarDiffuserControlNavigator

/**
 * Navigation requests of the car diffuser screens.
 */
interface CarDiffuserNavigator : ScreenNavigator, CarDiffuserControlNavigator {
    /**
     * A null doOnInitialConnection passes no first-connection action along.
     */
    fun openCarDiffuserControl(
        selectedCarDiffuserID: String,
        carDiffuserVersion: String,
        doOnInitialConnection: DoOnInitialConnection?,
    )
}
