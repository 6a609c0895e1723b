/*
 * Reports the Wi-Fi setup tips screen during diffuser setup. Like the automatic screen, it accepts
 * only the home setup variant.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class ConnectToWiFiSetupTipsScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion.HomeDiffuserSetup
) : DiffuserSetupScreenEvent(
    screenName = "Connect To Wi-Fi - Setup Tips Screen",
    diffuserSetupVersion = diffuserSetupVersion,
    flow = flow,
)
