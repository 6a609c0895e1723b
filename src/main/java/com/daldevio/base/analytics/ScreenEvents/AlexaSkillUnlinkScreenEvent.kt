/*
 * Screen-viewed event for the Alexa skill unlink screen, with no flow.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class AlexaSkillUnlinkScreenEvent : DefaultScreenViewedEvent("Alexa Skill - Unlink Screen")
