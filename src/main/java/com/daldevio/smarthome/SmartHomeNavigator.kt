/*
 * Extends Navigator with the smart-home module's outward navigation: help articles, external
 * links, and leaving the Alexa skill.
 */
package com.daldevio.smarthome

import com.daldevio.baseui.navigation.Navigator
import com.daldevio.designsystem.utility.AnimationTypeEnum

interface SmartHomeNavigator : Navigator {
    fun openHelpCenter(articleUrl: String, animationType: AnimationTypeEnum)
    fun openUrlLink(url: String, requestCode: Int)
    fun leaveAlexaSkill()
}
