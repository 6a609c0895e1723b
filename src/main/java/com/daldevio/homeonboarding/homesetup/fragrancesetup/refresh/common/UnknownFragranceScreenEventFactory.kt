/*
 * Invoking this object calls the UnknownFragranceScreenEvent constructor with a nullable setup
 * version and an app flow, returning the analytics event.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.common

import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.FragranceSetup

object UnknownFragranceScreenEventFactory: (DiffuserSetupVersion?, AnalyticsAppFlow) -> FragranceSetup.UnknownFragranceScreenEvent by FragranceSetup::UnknownFragranceScreenEvent
