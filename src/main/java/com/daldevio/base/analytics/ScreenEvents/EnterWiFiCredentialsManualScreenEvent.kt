/*
 * Manual Wi-Fi credentials screen view. The parameter type limits the setup version to
 * HomeDiffuserSetup before it goes to DiffuserSetupScreenEvent.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class EnterWiFiCredentialsManualScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion.HomeDiffuserSetup
) : DiffuserSetupScreenEvent(
    screenName = "Enter Wi-Fi Credentials - Manual Screen",
    flow = flow,
    diffuserSetupVersion = diffuserSetupVersion
)
