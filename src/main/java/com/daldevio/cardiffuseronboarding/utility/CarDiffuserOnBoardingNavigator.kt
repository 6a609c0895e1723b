/*
 * A Navigator that can also leave the car diffuser onboarding flow.
 */
package com.daldevio.cardiffuseronboarding.utility

import com.daldevio.baseui.navigation.Navigator

interface CarDiffuserOnBoardingNavigator : Navigator {
    fun leaveCarDiffuserOnBoarding()
}
