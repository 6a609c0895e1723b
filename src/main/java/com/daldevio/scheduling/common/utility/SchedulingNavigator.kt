/*
 * Declares the navigation actions that scheduling code can request on top of Navigator: leaving
 * scheduling, resuming onboarding, opening away mode and inserting a scent for a bay, while
 * implementations decide the destinations.
 */
package com.daldevio.scheduling.common.utility

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.baseui.navigation.Navigator
import com.daldevio.designsystem.utility.AnimationTypeEnum

interface SchedulingNavigator : Navigator {
    fun leaveScheduling()

    fun continueOnboardingFromScheduling()

    fun openAwayMode(diffuserId: String, diffuserModel: DiffuserModel)
    fun openSchedulesInsertScent(deviceId: String, bayType: DiffuserBayType, animType: AnimationTypeEnum)
}
