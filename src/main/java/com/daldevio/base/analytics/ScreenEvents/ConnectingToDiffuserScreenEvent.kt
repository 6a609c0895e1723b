/*
 * Reports the screen shown while connecting to the diffuser. Named arguments let flow and variant
 * appear in either order.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class ConnectingToDiffuserScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion,
) : DiffuserSetupScreenEvent(
    screenName = "Connecting To Diffuser Screen",
    flow = flow,
    diffuserSetupVersion = diffuserSetupVersion,
)
