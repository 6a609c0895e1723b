/*
 * Reports the automatic Wi-Fi connection screen. The parameter type limits it to the home setup
 * variant.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class ConnectToWiFiAutomaticallyScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion.HomeDiffuserSetup,
) : DiffuserSetupScreenEvent(
    screenName = "Connect To Wi-Fi Automatically Screen",
    diffuserSetupVersion = diffuserSetupVersion,
    flow = flow,
)
