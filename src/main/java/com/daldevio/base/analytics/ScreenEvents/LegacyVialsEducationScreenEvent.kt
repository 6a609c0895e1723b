/*
 * A diffuser setup screen event for vials education that is restricted to the home diffuser setup
 * variant.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class LegacyVialsEducationScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion.HomeDiffuserSetup
) : DiffuserSetupScreenEvent(
    "Legacy Vials Education Screen",
    flow,
    diffuserSetupVersion
)
