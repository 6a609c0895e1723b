/*
 * Reports the main fragrance setup screen through DiffuserSettingsScreenEvent. It forwards the
 * caller's flow and a HomeDiffuserSetup variant.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class FragranceSetupMainScreenEvent(
    flow: AnalyticsAppFlow,
    variant: DiffuserSetupVersion.HomeDiffuserSetup
) : DiffuserSettingsScreenEvent(
    screenName = "Fragrance Setup - Main Screen",
    flow = flow,
    variant = variant
)
