/*
 * Invoking this object calls the OneFragranceConfirmationScreenEvent constructor with a nullable
 * setup version and an app flow, returning the analytics event.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.common

import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.FragranceSetup

object OneFragranceConfirmationScreenEventFactory: (DiffuserSetupVersion?, AnalyticsAppFlow) -> FragranceSetup.OneFragranceConfirmationScreenEvent by FragranceSetup::OneFragranceConfirmationScreenEvent
