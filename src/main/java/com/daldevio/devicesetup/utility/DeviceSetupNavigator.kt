/*
 * Navigation contract for the device setup screens, built on the base Navigator. Screens call
 * these methods with a device id, model, bay or animation type, and the implementation decides how
 * each destination is shown.
 */
package com.daldevio.devicesetup.utility

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.baseui.navigation.Navigator
import com.daldevio.designsystem.utility.AnimationTypeEnum

interface DeviceSetupNavigator : Navigator {

    fun backToPreviousScreen()

    fun openDeviceFixNow(deviceId: String, diffuserModel: DiffuserModel)

    fun openDeviceNotSetup(deviceId: String, diffuserModel: DiffuserModel)

    fun openDeviceChangeMyWifi(deviceId: String, diffuserModel: DiffuserModel)

    /**
     * The finished flag tells the implementation whether setup was completed before leaving.
     */
    fun leaveSetup(deviceSetupFinished: Boolean)

    fun openChat(articleUrl: String, animationType: AnimationTypeEnum)

    fun openBaySchedules(deviceId: String, preselectedBayType: DiffuserBayType?, animType: AnimationTypeEnum)
}
