/*
 * Navigator contract that starts car diffuser onboarding for a model or leaves diffuser control.
 */
package com.daldevio.cardiffusercontrol.utility

import com.daldevio.base.utility.DiffuserModel
import com.daldevio.baseui.navigation.Navigator

interface CarDiffuserControlNavigator: Navigator {

    fun launchCarDiffuserOnBoarding(deviceType: DiffuserModel)

    fun leaveCarDiffuserControl()

}
