/*
 * Reports the password step under the screen name with the "Screen" suffix. The setup version is
 * limited to HomeDiffuserSetup and forwarded with the flow.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class EnterWiFiCredentialsPasswordScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion.HomeDiffuserSetup
) : DiffuserSetupScreenEvent(
    screenName = "Enter Wi-Fi Credentials - Password Screen",
    flow = flow,
    diffuserSetupVersion = diffuserSetupVersion
)
