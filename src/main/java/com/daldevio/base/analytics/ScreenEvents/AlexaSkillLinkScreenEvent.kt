/*
 * Screen-viewed event for the Alexa skill link screen, with no flow.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class AlexaSkillLinkScreenEvent : DefaultScreenViewedEvent("Alexa Skill - Link Screen")
