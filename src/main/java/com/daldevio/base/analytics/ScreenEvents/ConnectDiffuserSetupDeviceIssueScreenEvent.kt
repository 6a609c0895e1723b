/*
 * Reports the device issue screen of the connect setup step, passing the flow and setup variant
 * through DiffuserSetupScreenEvent.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class ConnectDiffuserSetupDeviceIssueScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion,
) : DiffuserSetupScreenEvent(
    screenName = "Connect To Pura - Setup Device Issue Screen",
    diffuserSetupVersion = diffuserSetupVersion,
    flow = flow,
)
