/*
 * Reports the web setup screen. The caller's flow and setup version are passed unchanged to
 * DiffuserSetupScreenEvent, which receives this fixed screen name.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class DiffuserSetupWebScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent(
    screenName = "Diffuser Setup Web Screen",
    flow = flow,
    diffuserSetupVersion = diffuserSetupVersion
)
