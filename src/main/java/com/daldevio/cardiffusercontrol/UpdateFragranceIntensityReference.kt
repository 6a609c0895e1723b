/*
 * A bound one-argument reference to CarDiffuserController.updateFragranceIntensity, so the
 * controller's method can be passed wherever a function from fan intensity to Unit is expected.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.bleapi.car.utility.BLECarDiffuserFanIntensity
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class UpdateFragranceIntensityReference(receiver: Any) :
    FunctionReferenceImpl(
        1,
        receiver, CarDiffuserController::class.java, "updateFragranceIntensity",
        "updateFragranceIntensity(Lcom/daldevio/bleapi/car/utility/BLECarDiffuserFanIntensity;)V", 0
    ),
    Function1<BLECarDiffuserFanIntensity, Unit> {
    /**
     * Casts the bound receiver back to the controller and forwards the new intensity.
     */
    override fun invoke(newFragranceIntensity: BLECarDiffuserFanIntensity) {
        (this.receiver as CarDiffuserController).updateFragranceIntensity(newFragranceIntensity)
    }
}
