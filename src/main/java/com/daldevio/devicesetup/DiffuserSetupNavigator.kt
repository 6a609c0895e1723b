/*
 * Declares the navigation requests that device setup screens make without knowing how routes are
 * shown. Callers pass a diffuser or device id and, where needed, a fragrance action, bay, diffuser
 * model and animation type, and an implementation of Navigator decides the destination.
 */
package com.daldevio.devicesetup

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.baseui.navigation.Navigator
import com.daldevio.designsystem.utility.AnimationTypeEnum
import unnamed.FragranceAction

interface DiffuserSetupNavigator : Navigator {
    fun openSetUnknownFragrance(diffuserId: String, bayType: DiffuserBayType)
    fun openChangeFragrance(diffuserId: String, fragranceAction: FragranceAction, animType: AnimationTypeEnum)
    /**
     * Left and right fragrance codes are both nullable, while the action, model and animation are
     * required.
     */
    fun openSwapFragrance(
        diffuserId: String,
        fragranceAction: FragranceAction,
        fragranceLeftCode: String?,
        fragranceRightCode: String?,
        model: DiffuserModel,
        animType: AnimationTypeEnum,
    )
    /**
     * A null preselectedBayType asks for the schedules screen with no bay chosen.
     */
    fun openBaySchedules(
        deviceId: String,
        preselectedBayType: DiffuserBayType?,
        animType: AnimationTypeEnum
    )
    fun leaveNewDiffuserControl()
    /**
     * The flag reports whether device setup was completed before leaving.
     */
    fun leaveSetup(deviceSetupFinished: Boolean)
    fun openDeviceFixNow(deviceId: String, diffuserModel: DiffuserModel)
    fun openDeviceChangeMyWifi(deviceId: String, diffuserModel: DiffuserModel)
}
