/*
 * Wraps a CarDiffuserController as an (Int) -> String function that resolves each resource id
 * through its getString.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import com.daldevio.cardiffusercontrol.CarDiffuserController

internal class CarDiffuserGetStringFunction(
    private val receiver: CarDiffuserController
) : (Int) -> String {
    override fun invoke(resId: Int): String = receiver.getString(resId)
}
