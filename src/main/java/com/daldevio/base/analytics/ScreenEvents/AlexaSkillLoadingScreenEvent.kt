/*
 * Screen-viewed event for the Alexa skill loading screen, with no flow.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class AlexaSkillLoadingScreenEvent : DefaultScreenViewedEvent("Alexa Skill - Loading Screen")
