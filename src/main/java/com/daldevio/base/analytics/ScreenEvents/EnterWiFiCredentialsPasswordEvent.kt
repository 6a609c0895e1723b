/*
 * Reports "Enter Wi-Fi Credentials - Password" with no "Screen" suffix, so it is logged under a
 * different screen name from EnterWiFiCredentialsPasswordScreenEvent.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class EnterWiFiCredentialsPasswordEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion.HomeDiffuserSetup
) : DiffuserSetupScreenEvent(
    screenName = "Enter Wi-Fi Credentials - Password",
    flow = flow,
    diffuserSetupVersion = diffuserSetupVersion
)
