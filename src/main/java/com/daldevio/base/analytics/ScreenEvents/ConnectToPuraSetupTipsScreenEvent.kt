/*
 * Reports the more-info screen of the connect step in diffuser setup, passing the flow and variant
 * to DiffuserSetupScreenEvent.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class ConnectToPuraSetupTipsScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion,
) : DiffuserSetupScreenEvent(
    screenName = "Connect To Pura - More Info Screen",
    diffuserSetupVersion = diffuserSetupVersion,
    flow = flow,
)
