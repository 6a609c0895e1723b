/*
 * Reports the main connect screen of diffuser setup, handing the flow and variant to
 * DiffuserSetupScreenEvent.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class ConnectToPuraScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion,
) : DiffuserSetupScreenEvent(
    screenName = "Connect To Pura Screen",
    diffuserSetupVersion = diffuserSetupVersion,
    flow = flow,
)
