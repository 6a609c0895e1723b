/*
 * A bound reference to CarDiffuserController.updateDiffuserControlBannersPriorityList, usable as a
 * function of an enabled flag and a banner type. The base class gets arity 2, the receiver, the
 * owner class, the name and the JVM signature.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.cardiffusercontrol.utility.DiffuserControlCarStatusBannersType
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

private class UpdateBannersPriorityReference(receiver: Any) :
    FunctionReferenceImpl(
        2, receiver, CarDiffuserController::class.java, "updateDiffuserControlBannersPriorityList",
        "updateDiffuserControlBannersPriorityList(ZLcom/daldevio/cardiffusercontrol/utility/DiffuserControlCarStatusBannersType;)V", 0
    ), Function2<Boolean, DiffuserControlCarStatusBannersType, Unit> {
    /**
     * Casts the bound receiver back to the controller and forwards both arguments unchanged.
     */
    override fun invoke(isEnabled: Boolean, statusBanner: DiffuserControlCarStatusBannersType) {
        (this.receiver as CarDiffuserController).updateDiffuserControlBannersPriorityList(isEnabled, statusBanner)
    }
}
