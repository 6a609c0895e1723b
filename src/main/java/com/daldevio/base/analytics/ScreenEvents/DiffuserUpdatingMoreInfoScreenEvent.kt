/*
 * Reports the "more info" screen shown while a diffuser updates. The caller's flow and setup
 * version go unchanged to DiffuserSetupScreenEvent with a fixed screen name.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class DiffuserUpdatingMoreInfoScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent(
    screenName = "Diffuser Updating - More Info Screen",
    flow = flow,
    diffuserSetupVersion = diffuserSetupVersion
)
