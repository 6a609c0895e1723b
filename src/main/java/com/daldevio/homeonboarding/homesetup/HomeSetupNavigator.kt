/*
 * Declares the navigation actions the home-setup flow can take: ways to leave onboarding, and
 * screens to open next.
 */
package com.daldevio.homeonboarding.homesetup

import android.content.Intent

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.baseui.navigation.Navigator
import com.daldevio.designsystem.utility.AnimationTypeEnum

interface HomeSetupNavigator : Navigator {

    /**
     * Intent used for the onboarding notification.
     */
    val onboardingNotificationIntent: Intent

    //Leaves
    fun leaveOnboardingAndTriggerOnboardingScan()
    fun leaveOnboarding()
    fun leaveChangeWifi()
    /**
     * isUnclaimed is passed through to the implementation, which decides how leaving a reset
     * differs for an unclaimed device.
     */
    fun leaveReset(isUnclaimed: Boolean)

    // Opens
    fun openOnboardingSchedulesSetup(
        deviceId: String,
        preselectedBayType: DiffuserBayType?,
        isResettingDiffuser: Boolean
    )

    /**
     * Opens a chat for the given article URL, using animationType for the transition.
     */
    fun openChat(articleUrl: String, animationType: AnimationTypeEnum)
}
